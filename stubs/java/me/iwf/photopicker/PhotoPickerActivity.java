// Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry serves here.
// The screen PhotoPicker.start opens: it has no view of its own. It asks Android's picker
// (ACTION_GET_CONTENT, image/*) or camera (ACTION_IMAGE_CAPTURE, whose small picture comes back
// in the "data" extra), copies the result to JPEG files under the cache folder, crops them when
// asked, and returns the paths as PhotoPicker describes. Registered in the app manifest.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent request;
        if (getIntent().getBooleanExtra(PhotoPicker.EXTRA_OPEN_CAMERA, false)) {
            // No EXTRA_OUTPUT file is given, so only the camera's reduced bitmap is kept. The
            // library's camera path has the photo saved full-size to a file.
            request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            request = new Intent(Intent.ACTION_GET_CONTENT);
            request.setType("image/*");
            request.addCategory(Intent.CATEGORY_OPENABLE);
            if (getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 1) > 1) {
                request.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        try {
            startActivityForResult(request, PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
                if (thumbnail instanceof Bitmap) {
                    paths.add(save((Bitmap) thumbnail, 0));
                } else {
                    List<Uri> uris = new ArrayList<>();
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            uris.add(clip.getItemAt(i).getUri());
                        }
                    } else if (data.getData() != null) {
                        uris.add(data.getData());
                    }
                    int max = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 1);
                    for (int i = 0; i < uris.size() && i < Math.max(1, max); i++) {
                        paths.add(copy(uris.get(i), i));
                    }
                }
            } catch (IOException e) {
                paths.clear();
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths);
            result.putExtra(PhotoPicker.KEY_CAMERA_PATH, paths.get(0));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private File newFile(int index) {
        File dir = new File(getCacheDir(), "photopicker");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
    }

    private String copy(Uri uri, int index) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            if (getIntent().getBooleanExtra(PhotoPicker.EXTRA_CROP, false)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("not an image: " + uri);
                }
                return save(bitmap, index);
            }
            File file = newFile(index);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } finally {
            in.close();
        }
    }

    /** Writes the bitmap as JPEG, centre-cropped to the asked aspect ratio when cropping is on. */
    private String save(Bitmap bitmap, int index) throws IOException {
        if (getIntent().getBooleanExtra(PhotoPicker.EXTRA_CROP, false)) {
            int cropX = Math.max(1, getIntent().getIntExtra(PhotoPicker.EXTRA_CROP_X, 1));
            int cropY = Math.max(1, getIntent().getIntExtra(PhotoPicker.EXTRA_CROP_Y, 1));
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int targetWidth = width;
            int targetHeight = width * cropY / cropX;
            if (targetHeight > height) {
                targetHeight = height;
                targetWidth = height * cropX / cropY;
            }
            if (targetWidth > 0 && targetHeight > 0) {
                bitmap = Bitmap.createBitmap(bitmap, (width - targetWidth) / 2,
                        (height - targetHeight) / 2, targetWidth, targetHeight);
            }
        }
        File file = newFile(index);
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
