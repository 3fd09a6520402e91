/*
 * Runs the settings screen. initView points each row's clicks at onClick, which dispatches by view
 * id to helpers that open web pages, login-gated account screens, confirmation dialogs or the
 * update check. It also restores the push switch from preferences. onResume fades the logout
 * button in or out by login state, and every fade ends by posting a UserInfoEvent;
 * onUserChangedEvent then sets the button's final visibility. Cache clearing runs on a background
 * thread and reports back with a CacheClearEvent, which refreshes the size label on the main
 * thread, while a SwitchFragmentEvent closes the screen.
 */
package com.tordetix.charger.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.ups.JPushUPSManager;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.UpdateEntity;
import com.tordetix.charger.event.CacheClearEvent;
import com.tordetix.charger.event.SwitchFragmentEvent;
import com.tordetix.charger.utils.GlideCacheUtil;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.FileUtils;
import com.tordetix.middleware.util.PreferencesUtils;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import update.UpdateAppUtils;

public class SettingsActivity extends BaseActivity implements Animator.AnimatorListener {
    /**
     * Read from the launching intent's "isFirst" extra. When it is true and nobody is logged in,
     * onResume hides the logout button at once instead of fading it out.
     */
    private boolean isFirst = false;
    private Switch mPushSwitch;

    AppCompatButton mLogoutBtn;
    /**
     * Holds the latest fade only; each new fade replaces the reference. This activity is added as
     * its listener so that onAnimationEnd fires.
     */
    private ObjectAnimator animator;

    @Override
    public void initView() {
        mLogoutBtn = findView(R.id.logout_button);
        mPushSwitch = findView(R.id.mPushSwitch);
        mLogoutBtn.setOnClickListener(this);
        setCustomTitle(R.string.setting);
        AppCompatTextView versionNameTV = findView(R.id.versionName);
        versionNameTV.setText("2.2.0");

        isFirst = getIntent().getBooleanExtra("isFirst",false);
        findViewById(R.id.change_pwd).setOnClickListener(this);
        findViewById(R.id.mManagerAccount).setOnClickListener(this);
        findViewById(R.id.about_app).setOnClickListener(this);
        findViewById(R.id.common_questions).setOnClickListener(this);
        findViewById(R.id.instruction).setOnClickListener(this);
        findViewById(R.id.mPrivate).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);
        findViewById(R.id.mDelAccount).setOnClickListener(this);

        // Push defaults to on when the preference was never written. setChecked runs before the
        // listener is attached, so restoring the state neither calls JPush nor rewrites the
        // preference.
        boolean checked = PreferencesUtils.getBoolean(this, "preferences_push", true);
        mPushSwitch.setChecked(checked);

        mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists the choice first so the next initView restores it, then asks JPush to
                // switch push on or off to match.
                PreferencesUtils.putBoolean(SettingsActivity.this, "preferences_push", isChecked);
                if (isChecked) {
                    JPushUPSManager.turnOnPush(SettingsActivity.this, null);
                }else {
                    JPushUPSManager.turnOffPush(SettingsActivity.this, null);
                }
            }
        });

    }

    @Override
    public void initData() {
        // Fills the cache-size label once at start; onCacheClearEvent recomputes it after a clear.
        TextView cacheSize = (TextView) findView(R.id.cacheSize);
        cacheSize.setText(GlideCacheUtil.getInstance().getCacheSize(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the login or account screens replays a fade
        // that matches the current state. For example, a logged-in user sees the button go from
        // alpha 0 to 1 over 300 ms.
        if (AppApplication.getInstance().isLogin()) {

            animator = ObjectAnimator.ofFloat(mLogoutBtn, "alpha", 0, 1).setDuration(300);
            animator.addListener(this);
            animator.start();
        }else if (!isFirst){
            animator =ObjectAnimator.ofFloat(mLogoutBtn, "alpha", 1, 0).setDuration(300);
            animator.addListener(this);
            animator.start();
        }else {
            // A first-time visit while logged out skips the animation, so no UserInfoEvent is
            // posted from here.
            mLogoutBtn.setVisibility(View.GONE);
        }

        TextView setPayStatus = (TextView) findView(R.id.mSetPaymentPwd);

        // A pwStatus of 0 labels the row for setting a payment password, and any other value
        // labels it for modifying one. getUserInfo() is read here in both login states.
        if (AppApplication.getInstance().getUserInfo().pwStatus == 0 ) {
            setPayStatus.setText(R.string.labelSetPaymentPwd);
        }else {
            setPayStatus.setText(R.string.labelModifyPaymentPwd);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }


    /**
     * Like openAccountManager, this sends a logged-out user to LoginActivity and returns early, so
     * the target screen opens only after login.
     */
    public void changePwd(final View view) {

        if (!AppApplication.getInstance().isLogin()) {
            gotoActivity(LoginActivity.class);
            return;
        }


        Bundle extras = new Bundle();
        extras.putInt("type", 1);
        gotoActivity(ForgetPwdActivity.class, false, extras);

    }

    /**
     * questions, aboutUs, showInstruction and showPrivate all open LocalWebActivity with a "title"
     * string and a "url" from Constants, and differ only in those two values.
     */
    public void questions(View view) {
        Bundle extras = new Bundle();
        extras.putString("title", getString(R.string.title_common_questions));
        extras.putString("url", Constants.URL_COMMON_PROBLEM);
        gotoActivity(LocalWebActivity.class, false, extras);
    }

    public void clear(View view) {
        // The dialog is not cancelable, so only its buttons close it. The negative button just
        // dismisses, and OK starts the clear.
        new AlertDialog.Builder(this)
                .setMessage(R.string.tips_clear_cache)
                .setCancelable(false)
                .setNegativeButton(R.string.dialogCancel, null)
                .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        // Glide's clearDiskCache has to run off the main thread, so the disk cache
                        // and the external cache directory are wiped on a new thread. The
                        // CacheClearEvent posted afterwards is handled in MAIN thread mode, where
                        // the label can be touched.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(SettingsActivity.this).clearDiskCache();
                                FileUtils.deleteAllFiles(getExternalCacheDir());
                                EventBus.getDefault().post(new CacheClearEvent());
                            }
                        }).start();
                    }
                }).create().show();

    }

    /**
     * 修改支付密码
     */
    public void modifyPaymentPwd(View ignored) {


        if (!AppApplication.getInstance().isLogin()) {
            gotoActivity(LoginActivity.class);
            return;
        }

        Bundle extras = new Bundle();
        // The chosen action code travels in the "extra2_paymentpwd_action" extra, for the next
        // screen to read.
        if (AppApplication.getInstance().getUserInfo().pwStatus == 1 ) {
            //修改支付密码，验证当前支付密码
            extras.putInt("extra2_paymentpwd_action", 202);
            gotoActivity(InputPaymentPwdActivity.class, extras);
        }else {
            //设置支付密码，验证手机号码
            extras.putInt("extra2_paymentpwd_action", 201);
            gotoActivity(CodeValidateActivity.class, extras);
        }

    }


    public void aboutUs(View view) {
        Bundle extras = new Bundle();
        extras.putString("title", getString(R.string.title_about_app));
        extras.putString("url", Constants.URL_ABOUT_US);
        gotoActivity(LocalWebActivity.class, false, extras);
    }

    public void showInstruction(View view) {
        Bundle extras = new Bundle();
        extras.putString("title", getString(R.string.title_instruction));
        extras.putString("url", Constants.URL_PROTOCOL);
        gotoActivity(LocalWebActivity.class, false, extras);
    }

    public void showPrivate(View view) {
        Bundle extras = new Bundle();
        extras.putString("title", getString(R.string.opt_privacy));
        extras.putString("url", Constants.URL_PRI);
        gotoActivity(LocalWebActivity.class, false, extras);
    }

    /**
     * Asks the server for update info. The empty _onError means a failed check gives the user no
     * feedback.
     */
    public void update(View view) {
        APIWrapper.getAPIService()
                .appUpdate("1")
                .compose(new RxHelper<Response<UpdateEntity>>("...").io_main(this))
                .subscribe(new RxSubscriber<Response<UpdateEntity>>(this) {
                    @Override
                    public void _onNext(Response<UpdateEntity> response) {
                        // Only a successful response with data goes on. A versionCode of 90 or
                        // lower ends the check silently: 90 returns here, while 91 leads to the
                        // update dialog.
                        if (response.isSuccess() && null != response.data) {

                            if (response.data.versionCode<=90) {
                                return;
                            }

                            // init is called with this activity before getInstance() is
                            // configured. isForce == 1 makes the update forced, and any other
                            // value leaves it optional; Wi-Fi and MD5 checks are switched on.
                            UpdateAppUtils.init(SettingsActivity.this);
                            UpdateConfig updateConfig = new UpdateConfig();
                            updateConfig.setCheckWifi(true);
                            updateConfig.setNeedCheckMd5(true);
                            updateConfig.setNotifyImgRes(R.mipmap.logo);
                            updateConfig.setForce(response.data.isForce==1?true:false);
                            UiConfig uiConfig = new UiConfig();
                            uiConfig.setUiType("PLENTIFUL");
                            UpdateAppUtils
                                    .getInstance()
                                    .apkUrl(response.data.downloadUrl)
                                    .updateTitle("版本更新")
                                    .updateContent(response.data.updateInfo)
                                    .uiConfig(uiConfig)
                                    .updateConfig(updateConfig)
                                    .setUpdateDownloadListener(new UpdateDownloadListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onDownload(int progress) {

                                        }

                                        @Override
                                        public void onFinish() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }
                                    })
                                    .update();

                        }
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The base handler runs for every click before this id dispatch. mDelAccount opens
        // AccountDelActivity without the login check used by the account and password rows.
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.logout_button) {
            logout(v);
        } else if (id == R.id.update) {
            update(v);
        } else if (id == R.id.clear) {
            clear(v);
        } else if (id == R.id.instruction) {
            showInstruction(v);
        } else if (id == R.id.common_questions) {
            questions(v);
        } else if (id == R.id.about_app) {
            aboutUs(v);
        } else if (id == R.id.mSetPaymentPwd) {
            modifyPaymentPwd(v);
        } else if (id == R.id.change_pwd) {
            changePwd(v);
        }else if (id == R.id.mManagerAccount) {
            openAccountManager(v);
        }else if (id == R.id.mPrivate) {
            showPrivate(v);
        }else if (id == R.id.mDelAccount) {
            gotoActivity(AccountDelActivity.class);
        }
    }

    public void openAccountManager(View view){

        if (!AppApplication.getInstance().isLogin()) {
            gotoActivity(LoginActivity.class);
            return;
        }

        Bundle extras = new Bundle();
        extras.putInt("type", 1);
        gotoActivity(AccountManagerActivity.class, false, extras);



    }

    public void logout(View view) {
        // Confirming clears the stored charging entity, starts the server logout and records the
        // sign-off with MobclickAgent. Cancel only closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认注销当前用户吗？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppApplication.setChargingEntity(null);
                        logoutUser();
                        MobclickAgent.onProfileSignOff();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    private void logoutUser() {
        // The token is read while the session still exists, because AppApplication.logout() runs
        // only in the callbacks. Success and error both log out locally and fade the button out,
        // so a failed request still ends the local session.
        APIWrapper.getInstance().logout(AppApplication.getInstance().getProperty("user.token"))
                .compose(new RxHelper<Response>().io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        AppApplication.getInstance().logout();
                        animator =ObjectAnimator.ofFloat(mLogoutBtn, "alpha", 1, 0).setDuration(300);
                        animator.addListener(SettingsActivity.this);
                        animator.start();
                    }

                    @Override
                    public void _onError(String msg) {

                        AppApplication.getInstance().logout();
                        animator =ObjectAnimator.ofFloat(mLogoutBtn, "alpha", 1, 0).setDuration(300);
                        animator.addListener(SettingsActivity.this);
                        animator.start();


                    }
                });
    }

    @Override
    public void onUserChangedEvent(UserInfoEvent event) {
        super.onUserChangedEvent(event);

        // Sets the final visibility after a UserInfoEvent, such as the one onAnimationEnd posts
        // after each fade. A logged-out user gets INVISIBLE, which keeps the button's space in the
        // layout, unlike the GONE used in onResume.
        if (AppApplication.getInstance().isLogin()) {
            mLogoutBtn.setVisibility(View.VISIBLE);
        }else {
            mLogoutBtn.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Both handlers share a name; EventBus tells them apart by parameter type, so this one closes
     * the screen on a SwitchFragmentEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheClearEvent(SwitchFragmentEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheClearEvent(CacheClearEvent event) {
        // Recomputes the size after the background clear, on the main thread.
        TextView cacheSize = (TextView) findView(R.id.cacheSize);
        cacheSize.setText(GlideCacheUtil.getInstance().getCacheSize(this));
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Fires for every fade started in this class, whether in or out, and always posts the
        // argument 0.
        EventBus.getDefault().post(new UserInfoEvent(0));
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
