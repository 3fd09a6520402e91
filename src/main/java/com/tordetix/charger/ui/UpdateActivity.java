/*
 * Shows the installed version, asks Bugly Beta for an upgrade, and drives the download and
 * installation of the new package. Upgrade results arrive as an UpgradeEvent and go to doUpdate.
 * The update button starts a DownloadTask, which is kept in mTask and shared by the click handler,
 * the progress poller and install. A one-second RxJava poller reads the task status and posts
 * UpgradeDownloadEvent code 257 while downloading and 258 when complete. onUpgradeDownload handles
 * those codes on the main thread to redraw progress or launch the installer. initView registers
 * with EventBus before it triggers an upgrade check.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tordetix.charger.R;
import com.tordetix.charger.event.UpgradeEvent;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.event.UpgradeDownloadEvent;
import com.tordetix.common.util.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    private TextView mCurrentVersionLabel;
    private ProgressBar mDownloadProgress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    private View mProgressLayout;
    /**
     * Current download task, read by the poller, the click handler, setProgress and install. It
     * stays null until initData finds an existing task or the update button starts one.
     */
    private DownloadTask mTask;
    /**
     * Subscription of the running progress poller. It is kept so that a restart or onDestroy can
     * cancel it and a second ticker never piles on.
     */
    private Disposable mProgressDisposable;
    private ImageButton mDownloadActionBtn;
    private TextView mDownloadProgressLabel;
    private Button mUpdateBtn;
    private TextView mNewVersionDisLabel;

    @Override
    public void initView() {
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // initView call harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mCurrentVersionLabel = (TextView) findViewById(R.id.mCurrentVersionLabel);
        mDownloadProgress = (ProgressBar) findViewById(R.id.mDownloadProgress);
        mUpdateBtn = findView(R.id.mUpdateBtn);
        mDownloadActionBtn = findView(R.id.mDownloadActionBtn);
        mNewVersionDisLabel = (TextView) findViewById(R.id.mNewVersionDisLabel);
        mNewFetaureLayout = findView(R.id.mNewFetaureLayout);

        mProgressLayout = findView(R.id.mProgressLayout);
        mDownloadProgressLabel = findView(R.id.mDownloadProgressLabel);


        mDownloadActionBtn.setOnClickListener(this);
        mUpdateBtn.setOnClickListener(this);


        mCurrentVersionLabel.setText("v2.2.0");

        Beta.checkUpgrade(false, true);
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgrade(UpgradeEvent event) {

        doUpdate(event.mInfo);

    }

    /**
     * The codes come from the poller below: 257 on each tick while downloading, and 258 once the
     * task is complete. Code 0 and every other value are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeDownload(UpgradeDownloadEvent event) {
        switch (event.status) {
            case 0:
                break;
            case 257:
                setProgress();
                break;
            case 258:
                //完成
                install(mTask);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        // Reuses a task Beta already holds, so the screen reflects a download begun earlier. With
        // no task, a fresh upgrade check is made.
        mTask = Beta.getStrategyTask();
        if(mTask == null) {
            Beta.checkUpgrade(false, true);
        } else {

            // Status 1 installs the saved file at once. Status 2 starts polling and shows the
            // progress area and release notes. Status 3 redraws progress once and sets the pause
            // or resume icon from the DOWNLOADING or PAUSED state. Status 0 and all other values
            // fall back to a new upgrade check.
            switch (mTask.getStatus()) {
                case 0:
                    Beta.checkUpgrade(false, true);
                    break;
                case 1:
                    install(mTask);
                    break;
                case 2:
                    startListenDownloadProgress();
                    mUpdateBtn.setVisibility(View.GONE);
                    mProgressLayout.setVisibility(View.VISIBLE);
                    mNewFetaureLayout.setVisibility(View.VISIBLE);
                    mNewVersionDisLabel.setText(Beta.getUpgradeInfo().newFeature);
                    break;
                case 3:
                    setProgress();
                    if(mTask.getStatus() == DownloadTask.DOWNLOADING) {

                        mDownloadActionBtn.setImageResource(R.mipmap.icon_download_stop);
                    }else if (mTask.getStatus() == DownloadTask.PAUSED) {
                        mDownloadActionBtn.setImageResource(R.mipmap.icon_download_start);
                    }
                    mUpdateBtn.setVisibility(View.GONE);
                    mProgressLayout.setVisibility(View.VISIBLE);
                    mNewFetaureLayout.setVisibility(View.VISIBLE);
                    mNewVersionDisLabel.setText(Beta.getUpgradeInfo().newFeature);
                    break;
                case 4:
                case 5:
                case 6:
                default:
                    Beta.checkUpgrade(false, true);
                    break;

            }
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mDownloadActionBtn:

                // Without a task, the button has nothing to pause or resume.
                if(mTask == null)
                    return;

                // Works as a toggle. A downloading task is stopped and shows the start icon. A
                // paused task restarts, gets a fresh poller and shows the stop icon. Any other
                // status leaves everything as it is.
                if(mTask.getStatus() == DownloadTask.DOWNLOADING) {
                    mTask.stop();
                    mDownloadActionBtn.setImageResource(R.mipmap.icon_download_start);
                }else if (mTask.getStatus() == DownloadTask.PAUSED) {
                    mTask.download();
                    startListenDownloadProgress();
                    mDownloadActionBtn.setImageResource(R.mipmap.icon_download_stop);
                }
                break;
            case R.id.mUpdateBtn:
                // Beta.startDownload returns the task that the poller then watches. The button
                // hides itself in favour of the progress area.
                mTask = Beta.startDownload();
                startListenDownloadProgress();
                mProgressLayout.setVisibility(View.VISIBLE);
                mUpdateBtn.setVisibility(View.GONE);
                break;
        }
    }

    private View mNewFetaureLayout;


    private void doUpdate(UpgradeInfo upgradeInfo) {
        // A null UpgradeInfo disables the button with the up-to-date label. Otherwise the button
        // is enabled and the notes shown only when versionCode exceeds 90; smaller codes leave the
        // view unchanged.
        if(upgradeInfo == null) {
            mUpdateBtn.setText("已经是最新版本");
            mUpdateBtn.setEnabled(false);
        } else {
            if(upgradeInfo.versionCode > 90) {
                mUpdateBtn.setText("更新到最新版本");
                mUpdateBtn.setEnabled(true);
                mNewFetaureLayout.setVisibility(View.VISIBLE);
                mNewVersionDisLabel.setText(upgradeInfo.newFeature);
            }
        }

    }

    private void startListenDownloadProgress() {

        // Disposing first means a resume or a repeated tap replaces the ticker instead of adding a
        // second one.
        if (mProgressDisposable != null) {
            mProgressDisposable.dispose();
        }
        // interval emits on RxJava's computation scheduler, so onNext touches no views and hands
        // its results to the main thread through EventBus. takeUntil passes the tick on whose
        // status is COMPLETE before it finishes, so onNext handles that tick before the stream
        // ends.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .takeUntil(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return mTask != null && mTask.getStatus() == DownloadTask.COMPLETE;
                    }
                }).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The disposable is captured here because subscribe with an Observer returns
                // nothing.
                mProgressDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                // Any status other than downloading or complete posts nothing. The ticker keeps
                // running until the task is COMPLETE or the ticker is disposed.
                if(mTask != null) {
                    if(mTask.getStatus() == DownloadTask.DOWNLOADING) {
                        EventBus.getDefault().post(new UpgradeDownloadEvent(257));
                    }else if (mTask.getStatus() == DownloadTask.COMPLETE) {
                        EventBus.getDefault().post(new UpgradeDownloadEvent(258));
                        Observable.error(new Exception("stop"));
                        Logger.gLog().e("COMPLETE");
                    } else {
                        Observable.error(new Exception("stop"));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void install(DownloadTask mTask) {
        //版本在7.0以上是不能直接通过uri访问的
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            // The authority must match a FileProvider declared for this app, otherwise
            // getUriForFile throws IllegalArgumentException. setFlags replaces earlier flags, so
            // only the read grant is set on this branch.
            Uri contentUri = FileProvider.getUriForFile(this, "com.tordetix.trip.fileprovider", new File(mTask.getSaveFile().getPath()));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(mTask.getSaveFile().getPath())), "application/vnd.android.package-archive");
            // NEW_TASK is set only on the pre-24 branch, alongside the plain file URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(intent);
    }

    private void setProgress() {
        // Ratio of bytes saved to the total: 512000 of 1024000 gives 0.5, so the bar shows 50. A
        // zero total makes the double division give NaN or Infinity instead of throwing.
        double d0 = mTask.getSavedLength() * 1.0 / mTask.getTotalLength();
        Logger.gLog().e(d0);
        mDownloadProgress.setProgress((int)(d0 * 100));
        mDownloadProgressLabel.setText(bytes2kb(mTask.getSavedLength()) + "/" + bytes2kb(mTask.getTotalLength()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering and disposing the poller stop events and ticks aimed at a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        if (mProgressDisposable != null) {
            mProgressDisposable.dispose();
        }
    }

    /**
     * Divides by 1048576, rounded up to two places, and returns megabytes only when the result is
     * above 1; otherwise it divides by 1024 for kilobytes. 1572864 bytes gives 1.50, so "1.5MB".
     * 512000 gives 0.49 and falls through to 500.00, so "500.0KB". Exactly 1048576 gives 1.00,
     * which is not above 1, so "1024.0KB".
     */
    public static String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }

}
