/*
 * Tabbed screen of money records with two pages, top-up history and withdrawal history. The base
 * tab activity takes its fragments from addFragments and its tab labels from the returned
 * string-array resource.
 */
package com.tordetix.charger.ui;

import com.tordetix.charger.R;
import com.tordetix.charger.fragment.ChargeListFragment;
import com.tordetix.charger.fragment.WithdrawListFragment;
import com.tordetix.common.base.BaseTabActivity;

public class ChargeMoneyListActivity extends BaseTabActivity {

    @Override
    public void initData() {
        setCustomTitle(R.string.titleChargeMoneyList);
    }

    @Override
    protected void addFragments() {
        mFragments.add(new ChargeListFragment());
        mFragments.add(new WithdrawListFragment());
    }

    @Override
    protected int getTabLabelId() {
        return R.array.tab_bar_money_labels;
    }

}
