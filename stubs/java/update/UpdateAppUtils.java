// Stand-in for UpdateAppUtils (packages update, model, listener), which no registry serves here.
// Written from the app's callers only: update() shows the update dialog (title, content, "update"
// and, unless forced, "later"); "update" downloads the APK from apkUrl into the app's files with
// progress in the dialog, in a notification and to the UpdateDownloadListener, then checks its
// signature: here it refuses the stand-in's package (the app has no signature on this host), so
// Android's package installer is never reached.
package update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;

import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

/**
 * Keeps one shared instance whose settings each init clears, so init, then the setters, then
 * update must be called in that order, and a later init replaces the context of an earlier dialog.
 * update builds the dialog in code and hands its views to a Progress callback. The downloading
 * flag lets only one download run at a time. The download runs on its own thread and posts each
 * change of percent to the main looper, which moves the bar, the notification and the listener. A
 * finished file stays in the button's tag, so a later tap installs it rather than downloading
 * again.
 */
public class UpdateAppUtils {
    private static final String CHANNEL_ID = "app_update";
    private static final int NOTIFICATION_ID = 0x5550;
    private static UpdateAppUtils instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String apkUrl;
    private String updateTitle;
    private String updateContent;
    private UpdateConfig updateConfig = new UpdateConfig();
    private UpdateDownloadListener downloadListener;
    private Dialog dialog;
    private boolean downloading;

    private UpdateAppUtils() {
    }

    /** Remembers the context (an activity: the dialog is shown on it) and clears earlier settings. */
    public static UpdateAppUtils init(Context context) {
        UpdateAppUtils utils = getInstance();
        utils.context = context;
        utils.apkUrl = null;
        utils.updateTitle = null;
        utils.updateContent = null;
        utils.updateConfig = new UpdateConfig();
        utils.downloadListener = null;
        return utils;
    }

    public static synchronized UpdateAppUtils getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtils();
        }
        return instance;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.updateTitle = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.updateContent = content;
        return this;
    }

    /** One plain dialog whatever the look (see UiConfig). */
    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig != null ? updateConfig : new UpdateConfig();
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    /** Shows the update dialog (needs init with an activity first). */
    public void update() {
        if (context == null) {
            throw new IllegalStateException("UpdateAppUtils.init(context) was not called");
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final boolean force = updateConfig.isForce();
        final Context ctx = context;

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(ctx, 16);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(ctx);
        titleView.setText(TextUtils.isEmpty(updateTitle) ? "版本更新" : updateTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView);
        TextView contentView = new TextView(ctx);
        contentView.setText(updateContent == null ? "" : updateContent);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(contentView);
        final ProgressBar progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView progressText = new TextView(ctx);
        progressText.setGravity(Gravity.END);
        progressText.setVisibility(View.GONE);
        root.addView(progressText);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        final Button laterButton = new Button(ctx);
        laterButton.setText("暂不更新");
        final Button updateButton = new Button(ctx);
        updateButton.setText("立即更新");
        if (!force) {
            buttons.addView(laterButton);
        }
        buttons.addView(updateButton);
        root.addView(buttons);

        final Dialog shown = new Dialog(ctx);
        shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shown.setContentView(root);
        shown.setCancelable(!force);
        shown.setCanceledOnTouchOutside(false);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }
        });
        final Progress progress = new Progress() {
            @Override
            public void show(int percent) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressBar.setProgress(percent);
                progressText.setText(percent + "%");
            }

            @Override
            public void done(File apk, Throwable error) {
                updateButton.setEnabled(true);
                if (error != null) {
                    progressText.setText("下载失败：" + error.getMessage());
                    updateButton.setText("重试");
                    updateButton.setTag(null);
                } else {
                    progressText.setText("下载完成");
                    updateButton.setText("安装");
                    updateButton.setTag(apk);
                    if (!force) {
                        shown.dismiss();
                    }
                }
            }
        };
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object done = updateButton.getTag();
                if (done instanceof File) {
                    install(ctx, (File) done);
                    return;
                }
                if (updateConfig.isCheckWifi() && !onWifi(ctx)) {
                    new AlertDialog.Builder(ctx)
                            .setMessage("当前不是WiFi网络，下载将使用移动数据，是否继续？")
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    startDownload(updateButton, progress);
                                }
                            })
                            .show();
                } else {
                    startDownload(updateButton, progress);
                }
            }
        });
        dialog = shown;
        shown.show();
    }

    private interface Progress {
        void show(int percent);

        void done(File apk, Throwable error);
    }

    private void startDownload(Button updateButton, final Progress progress) {
        if (downloading) {
            return;
        }
        if (TextUtils.isEmpty(apkUrl)) {
            IOException error = new IOException("no download address");
            progress.done(null, error);
            notifyError(error);
            return;
        }
        downloading = true;
        updateButton.setEnabled(false);
        final Context app = context.getApplicationContext();
        final String url = apkUrl;
        final UpdateConfig config = updateConfig;
        final UpdateDownloadListener listener = downloadListener;
        if (listener != null) {
            listener.onStart();
        }
        showProgress(app, config, progress, null, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = null;
                Throwable error = null;
                try {
                    apk = download(app, url, listener, progress, config);
                    if (config.isNeedCheckMd5() && !sameSigner(app, apk)) {
                        throw new IOException("安装包签名与当前应用不一致");
                    }
                } catch (Throwable t) {
                    error = t;
                }
                final File result = apk;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        progress.done(result, failure);
                        cancelNotification(app);
                        if (failure != null) {
                            if (listener != null) {
                                listener.onError(failure);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFinish();
                            }
                            install(context != null ? context : app, result);
                        }
                    }
                });
            }
        }, "UpdateAppUtils-download").start();
    }

    private void notifyError(Throwable e) {
        if (downloadListener != null) {
            downloadListener.onError(e);
        }
    }

    private File download(final Context app, String url, final UpdateDownloadListener listener,
                          final Progress progress, final UpdateConfig config) throws IOException {
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(app.getFilesDir(), "update");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name) || !name.endsWith(".apk")) {
            name = "update.apk";
        }
        File target = new File(dir, name);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[16 * 1024];
                long read = 0;
                int lastPercent = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        final int percent = (int) (read * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(app, config, progress, listener, percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total <= 0) {
                postProgress(app, config, progress, listener, 100);
            }
        } finally {
            connection.disconnect();
        }
        return target;
    }

    private void postProgress(final Context app, final UpdateConfig config, final Progress progress,
                              final UpdateDownloadListener listener, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgress(app, config, progress, listener, percent);
            }
        });
    }

    /** Shows percent in the dialog and the notification and tells the listener (if any). */
    private static void showProgress(Context app, UpdateConfig config, Progress progress,
                                     UpdateDownloadListener listener, int percent) {
        progress.show(percent);
        showNotification(app, config, percent);
        if (listener != null) {
            listener.onDownload(percent);
        }
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** MD5 of the APK's signing certificates equals that of the installed app's. */
    @SuppressWarnings("deprecation")
    private static boolean sameSigner(Context context, File apk) throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || installed.signatures == null) {
            return false;
        }
        return Arrays.equals(md5(archive.signatures), md5(installed.signatures));
    }

    private static byte[] md5(Signature[] signatures) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        for (Signature signature : signatures) {
            digest.update(signature.toByteArray());
        }
        return digest.digest();
    }

    private void install(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            // On Android 7+ a file:// address may be refused; the APK stays in the app's files.
            notifyError(e);
        }
    }

    @SuppressWarnings("deprecation")
    private static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }

    private static void showNotification(Context context, UpdateConfig config, int percent) {
        if (config.getNotifyImgRes() == 0) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "更新",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(config.getNotifyImgRes())
                .setContentTitle("正在下载更新")
                .setOnlyAlertOnce(true)
                .setProgress(100, percent, false).setContentText(percent + "%").setOngoing(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
