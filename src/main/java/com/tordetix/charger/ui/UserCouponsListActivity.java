/*
 * Hosts the user's coupons as a single MyCouponFragment inside the shared tab screen, with the tab
 * strip hidden.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.fragment.MyCouponFragment;
import com.tordetix.common.base.BaseTabActivity;
import com.tordetix.common.base.LocalWebActivity;

/**
 * 我的优惠券activity
 */

public class UserCouponsListActivity extends BaseTabActivity {


    @Override
    public void initData() {
        setCustomTitle(R.string.titleMyCoupon);
        // The right button is hidden but still given its size and help text. onRightClick opens
        // LocalWebActivity with that same label passed as its title.
        mTitleBar.getRightButton().setVisibility(View.GONE);
        mTitleBar.getRightButton().setTextSize(14);
        mTitleBar.getRightButton().setText(R.string.labelRightTextUseHelper);

        mTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRightClick() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.labelRightTextUseHelper));
        gotoActivity(LocalWebActivity.class, false, bundle);

    }

    @Override
    protected void addFragments() {
        mFragments.add(new MyCouponFragment());
    }

    @Override
    protected int getTabLabelId() {
        return R.array.tab_bar_coupon_labels;
    }

}
