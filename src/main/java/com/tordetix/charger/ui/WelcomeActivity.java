/*
 * Splash screen that goes fullscreen, runs ad version checks when a network is available, and
 * blocks entry until the user has agreed to the privacy policy, which is stored as a boolean
 * preference. Without agreement it shows a dialog whose tips text has two tappable keywords that
 * open web pages. Refusing records false, revokes map and push SDK consent and finishes. Agreeing
 * records true, grants that consent, initialises the deferred SDKs and enters the app. With
 * agreement already stored, enter() is posted with a 3 s delay; onStop cancels that post and
 * onRestart schedules it again.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jiguang.api.utils.JCollectionAuth;

import com.amap.api.location.AMapLocationClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.ui.dialog.PrivacyDialog;
import com.tordetix.charger.utils.AsyncTaskUtils;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.NetUtil;
import com.tordetix.middleware.util.PreferencesUtils;

import io.reactivex.schedulers.Schedulers;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Preference key for the consent flag, read in check() and written by both dialog buttons.
     */
    public static String SP_PRIVACY = "sp_privacy";

    private View mContentView;
    /**
     * 是否已同意隐私政策
     */
    private boolean isCheckPrivacy = false;

    /**
     * Preference key under which both dialog buttons store currentVersionCode.
     */
    private String SP_VERSION_CODE = "sp_version_code";
    private long versionCode;
    private long currentVersionCode;
    /**
     * Created only on the already-agreed path and kept so onStop can cancel the pending delayed
     * enter().
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mContentView = findViewById(R.id.splash);
        // Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them briefly
        // without leaving fullscreen.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Both ad version checks are skipped entirely while offline.
        if (NetUtil.isNetConnected(this)) {
            AsyncTaskUtils.checkAdVersion(this);

            AsyncTaskUtils.checkPopAdVersion(this);
        }


        /**高德隐私合规：告知SDK隐私政策弹窗已展示且包含隐私内容
         */
        AMapLocationClient.updatePrivacyShow(this,true,true);

        check();
    }

    /**
     * Caches the stored flag in isCheckPrivacy, which onRestart reads to decide whether to
     * reschedule entry.
     */
    private void check(){
        isCheckPrivacy= PreferencesUtils.getBoolean(this,SP_PRIVACY,false);
        if(!isCheckPrivacy){
            showPrivacy();
        }else {
            // 已同意隐私政策，延迟3秒后进入
            handler = new Handler();
            // The Handler is built on the main thread, so the delayed task already runs there;
            // runOnUiThread then invokes enter() immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enter();
                        }
                    });
                }
            }, 3000);
        }
    }
    /**
     * Colours both keywords blue, sets them to 18 dip and makes them tappable. Both keyword
     * strings must occur in the tips text: indexOf returns -1 otherwise, and setSpan rejects that
     * range by throwing.
     */
    private void setText(TextView tv_privacy_tips){
        String content=getResources().getString(R.string.privacy_tips);
        String privacyTipsK1=getResources().getString(R.string.privacy_tips_key1);
        String privacyTipsK2=getResources().getString(R.string.privacy_tips_key2);
        //关键字高亮显示的起始位置
        int iptK1= content.indexOf(privacyTipsK1);
        int iptK2= content.indexOf(privacyTipsK2);

        SpannableString spannableString=new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                iptK1,iptK1+privacyTipsK1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                iptK2,iptK2+privacyTipsK2.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18,true),
                iptK1,iptK1+privacyTipsK1.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18,true),
                iptK2,iptK2+privacyTipsK2.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The first keyword opens the protocol page in LocalWebActivity, titled with the
        // instruction string.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeActivity.this, LocalWebActivity.class);
                intent.putExtra("title",getString(R.string.title_instruction));
                intent.putExtra("url", Constants.URL_PROTOCOL);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Skipping super drops the default link underline and link colour, so the
                // ForegroundColorSpan blue stays visible.
                ds.setUnderlineText(false);
            }
        }, iptK1, iptK1+privacyTipsK1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The second keyword opens the privacy page, titled with the privacy string.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeActivity.this, LocalWebActivity.class);
                intent.putExtra("title",getString(R.string.opt_privacy));
                intent.putExtra("url", Constants.URL_PRI);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, iptK2, iptK2+privacyTipsK2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);//设置高亮色为透明色

        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());//需要设置这个否则不能点击

        tv_privacy_tips.setText(spannableString);
    }
    private void showPrivacy(){
        final PrivacyDialog dialog=new PrivacyDialog(this);

        final TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        final TextView btn_exit=dialog.findViewById(R.id.btn_exit);
        final TextView btn_enter=dialog.findViewById(R.id.btn_enter);

        // The dialog is resized after show(); e.g. on a 1080 px wide display p.width becomes 864
        // px.
        dialog.show();

        setText(tv_privacy_tips);
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数

        p.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8

        dialog.getWindow().setAttributes(p); //设置生效

        // Refusal revokes the AMap and JCollection consent, stores false and finishes without
        // opening any further screen.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AMapLocationClient.updatePrivacyAgree(WelcomeActivity.this,false);
                JCollectionAuth.setAuth(WelcomeActivity.this,false);
                dialog.dismiss();

                PreferencesUtils.putLong(WelcomeActivity.this,SP_VERSION_CODE,currentVersionCode);
                PreferencesUtils.putBoolean(WelcomeActivity.this,SP_PRIVACY,false);
                finish();
            }
        });

        // Agreement grants the SDK consent before storing true and entering.
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JCollectionAuth.setAuth(WelcomeActivity.this,true);

                AMapLocationClient.updatePrivacyAgree(WelcomeActivity.this,true);
                dialog.dismiss();

                PreferencesUtils.putLong(WelcomeActivity.this,SP_VERSION_CODE,currentVersionCode);
                PreferencesUtils.putBoolean(WelcomeActivity.this,SP_PRIVACY,true);

                // finish() inside enter() only schedules teardown, so the SDK initialisation below
                // still runs in this click.
                enter();

                // 同意此处在关闭提示弹框后做第三方SDK 的初始化
                AppApplication.getInstance().dealyInit();
                UMConfigure.init(WelcomeActivity.this, "YOUR_UMENG_APPKEY","umeng",UMConfigure.DEVICE_TYPE_PHONE,"");
            }
        });
    }


    /**
     * Reports the resume to Umeng and sends the activity() request on an io thread. Both callbacks
     * are empty, so the reply and any error have no effect here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        APIWrapper.getAPIService().activity().
                subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new RxSubscriber<Response>(WelcomeActivity.this) {
                            @Override
                            public void _onNext(Response response) {

                            }

                            @Override
                            public void _onError(String msg) {

                            }
                        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Cancelling the delayed post stops enter() from launching the next screen after the splash
     * has been left.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only an already-agreed user gets a fresh 3 s delay; otherwise nothing is rescheduled here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isCheckPrivacy) {
            check();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * The first_open flag defaults to true, so a fresh install goes to GuideActivity. Otherwise it
     * goes to MainActivity: show_advert becomes true exactly when a non -1 advert_id is stored,
     * and any launch_activity bundle received by this screen is forwarded.
     */
    private void enter() {
        Intent intent = new Intent();
        if (PreferencesUtils.getBoolean(this, "first_open", true)) {
            intent.setClass(this, GuideActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
            if (PreferencesUtils.getInt(this, "advert_id", -1) == -1) {
                PreferencesUtils.putBoolean(this, "show_advert", false);
            } else {
                PreferencesUtils.putBoolean(this, "show_advert", true);
            }

            if (getIntent().getBundleExtra("launch_activity") != null) {
                intent.putExtra("launch_activity", getIntent().getBundleExtra("launch_activity"));
            }
        }
        startActivity(intent);
        // Finishing removes the splash so Back cannot return to it.
        finish();
    }
}
