package com.tordetix.charger.ui;

import com.tordetix.charger.R;

/**
 * Shown after a member was added to an own charger.
 */
public class AddChargerMemberSuccessActivity extends AddChargerCardSuccessActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_charger_success;
    }

    @Override
    public void initView() {
        show("成员管理", "成员添加成功");
    }
}
