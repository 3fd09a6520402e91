// Stand-in for UpdateAppUtils (packages update, model, listener), which no registry serves here.
// Written from the app's callers only. All calls come on the main thread.
package listener;

public interface UpdateDownloadListener {
    void onStart();

    /** progress: 0..100 percent of the APK downloaded. */
    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
