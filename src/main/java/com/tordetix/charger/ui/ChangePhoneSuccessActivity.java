/*
 * Confirms the phone change and then forces a new login. A six-second countdown is shown, and when
 * it ends the session is closed on the server and on the device, and the login screen opens. The
 * user cannot leave during the countdown: the title-bar back button is hidden and onBackPressed
 * does nothing.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;

public class ChangePhoneSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTime;
    private CountDownTimer mTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone_success;
    }

    @Override
    public void initView() {
        mTime = (TextView) findViewById(R.id.mTime);
        mTitleBar.getLeftButton().setVisibility(View.GONE);
        // Ticks every 1000 ms over 6000 ms. The label uses integer division, so 4999 ms left shows
        // "4s".
        mTimer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTime.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                logout();
            }
        };
        mTimer.start();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRightClick() {

    }

    /**
     * Left empty so the system back key cannot leave this screen before logout.
     */
    @Override
    public void onBackPressed() {

    }

    private void logout() {
        AppApplication.setChargingEntity(null);
        MobclickAgent.onProfileSignOff();
        // Local data is cleared in both callbacks, so a failed server logout still ends the
        // session on the device.
        APIWrapper.getInstance().logout(AppApplication.getInstance().getToken())
                .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        clearDataAndLogin();
                    }

                    @Override
                    public void _onError(String msg) {
                        clearDataAndLogin();
                    }
                });
    }

    private void clearDataAndLogin() {
        AppApplication.getInstance().logout();
        Intent intent = new Intent();
        intent.setClassName(this, "com.tordetix.charger.ui.MainActivity");
        // The intents launch as a stack with LoginActivity on top, so leaving the login screen
        // returns to MainActivity.
        startActivities(new Intent[]{intent, new Intent(this, LoginActivity.class)});
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so that onFinish cannot start a logout after the screen
        // is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
