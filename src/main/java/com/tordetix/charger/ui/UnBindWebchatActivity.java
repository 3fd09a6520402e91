/*
 * Shows the WeChat account bound to the logged-in user and lets the user unbind it. initData
 * fetches the nickname, avatar and id with the user's token, and keeps the id in mWechatId.
 * Tapping the action text opens a confirmation dialog only when that id is positive. The dialog's
 * listener then sends the unbind request with the token and id, and finishes the activity on
 * success. Every response path dismisses the shared loading dialog, and errors show a toast.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.TempWechatEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.dialog.CommonDialog;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.ToastUtil;

public class UnBindWebchatActivity extends BaseActivity {
    private AppCompatImageView webchatImg;
    private AppCompatTextView bind_had_webchat_text, webchatName, createAccountText;
    /**
     * -1 means no id has been loaded. onClick ignores taps until a successful fetch sets a
     * positive id, so a failed fetch leaves unbinding unavailable.
     */
    private int mWechatId = -1;

    @Override
    public void initView() {
        mTitleBar.setTitle("绑定微信账号");
        webchatImg = findView(R.id.webchat_img);
        bind_had_webchat_text = findView(R.id.bind_had_webchat_text);
        webchatName = findView(R.id.webchat_name);
        createAccountText = findView(R.id.create_account_text);

        // Hides the already-bound text and reuses the layout's create-account text view as the
        // unbind action.
        bind_had_webchat_text.setVisibility(View.GONE);
        createAccountText.setText("解除账号绑定");

        createAccountText.setOnClickListener(this);

    }

    @Override
    public void initData() {

        APIWrapper.getAPIService()
                .getWechatInfo(AppApplication.getInstance().getToken())
                .compose(new RxHelper<Response<TempWechatEntity>>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response<TempWechatEntity>>(this) {
                    @Override
                    public void _onNext(Response<TempWechatEntity> response) {

                        // The loading dialog is dismissed explicitly here and in _onError. A
                        // non-success response leaves the views empty and mWechatId at -1, with no
                        // message.
                        DialogHelper.getInstance().dismissDialog();

                        if (response.isSuccess()) {
                            mWechatId = response.data.id;
                            webchatName.setText(response.data.nickname);
                            // Loads the avatar as a circle, showing ic_placeholder until it
                            // arrives.
                            ImageLoaderUtil.getInstance()
                                    .loadCircleImage(response.data.headPortraitUrl, R.mipmap.ic_placeholder, webchatImg);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        DialogHelper.getInstance().dismissDialog();
                        ToastUtil.show(UnBindWebchatActivity.this, msg);
                    }
                });


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.create_account_text) {
            if (mWechatId > 0) {
                CommonDialog commonDialog =
                        new CommonDialog(this, "解绑确认", "解除绑定后，可能会带来登录不便。", "取消", "确认解绑");

                commonDialog
                        .getCancelView()
                        .setTextColor(getResources()
                                .getColor(R.color.colorAccent));

                // The unbind request is attached through setCancelListener, and it sends the
                // mWechatId loaded earlier.
                commonDialog.setCancelListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick() {

                        APIWrapper.getAPIService()
                                .unbindWechatInfo(AppApplication.getInstance().getToken(), mWechatId)
                                .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(UnBindWebchatActivity.this))
                                .subscribe(new RxSubscriber<Response>(UnBindWebchatActivity.this) {
                                    @Override
                                    public void _onNext(Response response) {
                                        DialogHelper.getInstance().dismissDialog();
                                        // Only a successful unbind closes the screen; a
                                        // non-success response keeps it open with no message.
                                        if (response.isSuccess()) {
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void _onError(String msg) {
                                        DialogHelper.getInstance().dismissDialog();
                                        ToastUtil.show(UnBindWebchatActivity.this, msg);
                                    }
                                });
                    }
                });

                commonDialog.show();

            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_webchat;
    }
}
