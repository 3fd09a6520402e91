/*
 * Hosts a tabbed screen of unclaimed coupons. addFragments supplies two pages, a local fragment
 * and one looked up by class name through ClassUtil, and getTabLabelId names the string array for
 * the tab labels.
 */
package com.tordetix.charger.ui;

import com.tordetix.charger.R;
import com.tordetix.charger.fragment.UnclaimedCouponsFragment;
import com.tordetix.common.base.BaseTabActivity;
import com.tordetix.common.util.ClassUtil;

public class UnclaimedCouponsActivity extends BaseTabActivity {

    @Override
    public void initData() {
        setCustomTitle(R.string.unclaimed_coupon);
    }

    @Override
    protected void addFragments() {
        mFragments.add(new UnclaimedCouponsFragment());
        mFragments.add(ClassUtil.getLeaseFragment("com.tordetix.lease.fragment.UnclaimedCouponsFragment"));
    }

    @Override
    protected int getTabLabelId() {
        return R.array.tab_bar_coupon_labels;
    }
}
