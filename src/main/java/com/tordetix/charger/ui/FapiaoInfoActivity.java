/*
 * Static screen that sets a title and fills one text view from a string resource. It loads no
 * data, and its title-bar right action does nothing.
 */
package com.tordetix.charger.ui;

import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.common.base.BaseActivity;

/**
 * Invoice instructions, opened from the title bar of the invoice list.
 */
public class FapiaoInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fapiao_info;
    }

    @Override
    public void initView() {
        setCustomTitle(R.string.titleFapiaoInfo);
        TextView content = findView(R.id.mFapiaoInfoText);
        content.setText(R.string.labelFapiaoInfo);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRightClick() {

    }
}
