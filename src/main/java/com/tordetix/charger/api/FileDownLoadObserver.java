package com.tordetix.charger.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * Receives a downloaded file: {@link #saveFile} writes a streamed body to a file and reports the
 * progress, then the saved file arrives in {@link #onDownLoadSuccess}, or the failure in
 * {@link #onDownLoadFail}.
 */
public abstract class FileDownLoadObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        onDownLoadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDownLoadFail(e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onDownLoadSuccess(T t);

    public abstract void onDownLoadFail(Throwable throwable);

    /** progress in percent (0-100) of total bytes; total is -1 when the server does not tell it. */
    public abstract void onProgress(int progress, long total);

    /** Writes the body to destFileDir/destFileName (creating the folder) and returns the file. */
    public File saveFile(ResponseBody responseBody, String destFileDir, String destFileName) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + destFileDir);
        }
        File file = new File(dir, destFileName);
        long total = responseBody.contentLength();
        long done = 0;
        int lastProgress = -1;
        byte[] buf = new byte[8192];
        try (InputStream in = responseBody.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    onProgress(progress, total);
                }
            }
            out.flush();
        } finally {
            responseBody.close();
        }
        if (total <= 0) {
            onProgress(100, done);
        }
        return file;
    }
}
