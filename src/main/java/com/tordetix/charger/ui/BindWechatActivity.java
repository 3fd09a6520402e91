package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.imageloader.ImageLoaderUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Shown after a WeChat sign-in whose WeChat identity has no account yet (extra "result": the
 * sign-in's map with openid, unionid, name and iconurl). The user binds it to an existing phone
 * account or registers a new one, both through WebchatRegisterActivity (extra "hadAccount").
 * Closed by the FinishEvent that screen posts (BaseActivity finishes on it).
 */
public class BindWechatActivity extends BaseActivity {

    private Map<String, String> mResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_webchat;
    }

    @Override
    public void initView() {
        mTitleBar.setTitle("关联小易出行账号");
        findView(R.id.bind_had_webchat_text).setOnClickListener(this);
        findView(R.id.create_account_text).setOnClickListener(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        mResult = (Map<String, String>) getIntent().getSerializableExtra("result");
        AppCompatTextView name = findView(R.id.webchat_name);
        AppCompatImageView img = findView(R.id.webchat_img);
        name.setText(mResult.get("name"));
        ImageLoaderUtil.getInstance().loadCircleImage(mResult.get("iconurl"), R.mipmap.ic_placeholder, img);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.bind_had_webchat_text || id == R.id.create_account_text) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hadAccount", id == R.id.bind_had_webchat_text);
            bundle.putSerializable("result", (Serializable) mResult);
            gotoActivity(WebchatRegisterActivity.class, false, bundle);
        }
    }
}
