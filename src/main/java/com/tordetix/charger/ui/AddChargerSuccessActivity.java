/*
 * Reuses the card success screen with its own layout and texts for a bound private charger;
 * AddSuccessEvent is still posted.
 */
package com.tordetix.charger.ui;

import com.tordetix.charger.R;

/**
 * Shown after a private charger was bound.
 */
public class AddChargerSuccessActivity extends AddChargerCardSuccessActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_charger_success;
    }

    @Override
    public void initView() {
        show("私人桩", "电桩绑定成功");
    }
}
