package com.tordetix.charger.ui;

/**
 * Shown after a 礼品卡 was added.
 */
public class AddGiftCardSuccessActivity extends AddChargerCardSuccessActivity {

    @Override
    public void initView() {
        show("礼品卡", "礼品卡兑换成功");
    }
}
