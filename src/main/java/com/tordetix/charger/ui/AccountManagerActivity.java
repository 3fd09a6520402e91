/*
 * Account management screen. It shows the masked phone number and the WeChat binding state, which
 * are reloaded from the server every time the screen resumes. Tapping the phone row starts the
 * phone-change flow. Tapping the WeChat row either opens the unbind screen or, when unbound,
 * authorizes WeChat through the share SDK. It then chains three server calls: bind, refresh the
 * cached user info, and reload the binding state. mEntity holds the last loaded state and decides
 * which WeChat action a tap takes.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.UserBindEntity;
import com.tordetix.common.api.ApiException;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.common.event.WechatLoginEvent;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

public class AccountManagerActivity extends BaseActivity {

    /**
     * Shows the phone number with its middle four digits masked.
     */
    private AppCompatTextView mPhoneNoLabel;
    private AppCompatTextView mWechatBindStatusLabel;
    /**
     * Null until the first account-info response arrives; unBindWechat ignores taps until then.
     */
    private UserBindEntity mEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manager;
    }

    @Override
    public void initView() {
        mPhoneNoLabel = (AppCompatTextView) findViewById(R.id.mPhoneNoLabel);
        mWechatBindStatusLabel = (AppCompatTextView) findViewById(R.id.mWechatBindStatusLabel);

        findViewById(R.id.mPhoneLabel).setOnClickListener(this);
        findViewById(R.id.mWeChatLabel).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        APIWrapper.getAPIService()
                .getUserAccountInfo(AppApplication.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( new RxSubscriber<Response<UserBindEntity>>(this) {
                    @Override
                    public void _onNext(Response<UserBindEntity> response) {
                        if (response.isSuccess()){
                            setInfo(response.data);
                        }
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                });
    }

    private void setInfo(UserBindEntity entity) {
        mEntity = entity;
        String phoneNo = entity.userName;
        if (!TextUtils.isEmpty(phoneNo)){
            // The first operand is substring(0, 3), since length minus (length − 3) equals 3.
            // "13812345678" becomes "138****5678". Any non-empty number shorter than 7 characters
            // makes substring(7) throw.
            String sb = phoneNo.substring(0, phoneNo.length() - phoneNo.substring(3).length()) + "****" + phoneNo.substring(7);
            mPhoneNoLabel.setText(sb);
        }

        // Only status 1 counts as bound; any other value shows the unbound label in gray.
        if (entity.bindingStatus == 1){
            mWechatBindStatusLabel.setText(R.string.label_bind_);
            mWechatBindStatusLabel.setTextColor(getResources().getColor(R.color.colorDefault));
        }
        else{
            mWechatBindStatusLabel.setText(R.string.label_unbind);
            mWechatBindStatusLabel.setTextColor(getResources().getColor(R.color.gray_text_99));
        }
    }

    @Override
    public void onClick(View v) {
        // The super call runs before the row dispatch.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.mPhoneLabel) {
            changePhone();
        } else if (i == R.id.mWeChatLabel) {
            unBindWechat();
        }
    }

    //更换手机号
    private void changePhone() {
        // A logged-out user is sent to login instead of the phone-change flow.
        if (!AppApplication.getInstance().isLogin()){
            gotoActivity(LoginActivity.class);
            return;
        }

        gotoActivity(ChangePhoneStep1Activity.class);
    }
    //解绑微信
    private void unBindWechat() {
        if (!AppApplication.getInstance().isLogin()){
            gotoActivity(LoginActivity.class);
            return;
        }

        if (mEntity == null){
            return;
        }
        // A bound account opens the unbind screen; an unbound one starts WeChat authorization.
        if (mEntity.bindingStatus == 1){
            gotoActivity(UnBindWebchatActivity.class);
        }
        else{
            bind();
        }
    }

    //绑定微信
    private void bind() {
        // Authorization is attempted only when the WeChat app is present and supported; otherwise
        // a toast is shown.
        if (ApiUtil.isWXAppInstalledAndSupported(this)) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    Logger.gLog().e("UMShareAPI-onStart:"+share_media);
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    Logger.gLog().e("UMShareAPI-onComplete:"+share_media);
                    getWebchatToken(map);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    Logger.gLog().e("UMShareAPI-onError:"+share_media+","+throwable.getMessage());
                    throwable.printStackTrace();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    Logger.gLog().e("UMShareAPI-onCancel:"+share_media);
                }
            });

        } else {
            ToastUtil.show(this, "您未安装微信!");
        }
    }

    private void getWebchatToken(Map<String, String> map) {
        // This reads openid, avatar URL and name from the SDK's result map. Any missing key is
        // passed as null.
        APIWrapper.getAPIService().bindWechatWithLogined(AppApplication.getInstance().getToken(),map.get("openid"),map.get("profile_image_url"),map.get("name"))
                .flatMap(new Function<Response, Publisher<Response<UserInfo>>>() {
                    @Override
                    public Publisher<Response<UserInfo>> apply(Response response) throws Exception {
                        // A failed bind becomes an ApiException carrying the server message, which
                        // skips the later steps and lands in _onError.
                        if (response.isSuccess()){
                            return APIWrapper.getAPIService().getUserInfo(AppApplication.getInstance().getToken());
                        }
                        return  Flowable.error(new ApiException(response.message));
                    }
                })
                .flatMap(new Function<Response<UserInfo>, Publisher<Response<UserBindEntity>>>() {
                    @Override
                    public Publisher<Response<UserBindEntity>> apply(Response<UserInfo> response) throws Exception {
                        // The cached user info is saved only on success, but the account-info
                        // reload runs either way, so the labels still refresh.
                        if (response.isSuccess()){
                            AppApplication.getInstance().saveUserInfo(response.data);
                        }
                        return  APIWrapper.getAPIService().getUserAccountInfo(AppApplication.getInstance().getToken());
                    }
                })
                .compose(new RxHelper<Response<UserBindEntity>>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response<UserBindEntity>>(this) {
                    @Override
                    public void _onNext(Response<UserBindEntity> response) {
                        // The loading dialog is dismissed explicitly on both the success and the
                        // error path.
                        DialogHelper.getInstance().dismissDialog();
                        if (response.isSuccess()){
                            setInfo(response.data);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        DialogHelper.getInstance().dismissDialog();
                        ToastUtil.show(AccountManagerActivity.this, msg);
                    }
                });

    }


    /**
     * Receives WechatLoginEvent on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatResultEvent(WechatLoginEvent event) {

    }
}
