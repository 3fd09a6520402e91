/*
 * Shows the user's orders on the shared tab screen as two visible tabs, charge orders first and
 * occupy-fee orders second.
 */
package com.tordetix.charger.ui;

import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.fragment.ChargeOrderListFragment;
import com.tordetix.charger.fragment.OrderOccupyFeeListFragment;
import com.tordetix.common.base.BaseTabActivity;

/**
 * 订单列表activity
 */

public class UserOrderListActivity extends BaseTabActivity {

    @Override
    public void initData() {
        setCustomTitle(R.string.titleOrder);
        mTabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addFragments() {
        // Fragments are added in tab order and should line up with the labels in
        // tab_bar_orders_labels2.
        mFragments.add(new ChargeOrderListFragment());
        mFragments.add(new OrderOccupyFeeListFragment());
    }

    @Override
    protected int getTabLabelId() {
        return R.array.tab_bar_orders_labels2;
    }

}
