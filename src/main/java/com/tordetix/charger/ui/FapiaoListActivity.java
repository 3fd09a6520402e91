/*
 * A tab screen listing orders that can be invoiced, with one tab for charge orders and one for
 * occupancy orders and tab labels taken from a string array. initData sets the title, shows the
 * tabs and a right title-bar icon that opens FapiaoInfoActivity. A FapiaoSubmitEvent closes the
 * screen.
 */
package com.tordetix.charger.ui;

import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.event.FapiaoSubmitEvent;
import com.tordetix.charger.fragment.FapiaoChargeOrderFragment;
import com.tordetix.charger.fragment.FapiaoOccupyOrderFragment;
import com.tordetix.common.base.BaseTabActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FapiaoListActivity extends BaseTabActivity {
    @Override
    protected int getTabLabelId() {
        return R.array.tab_bar_fapiao_labels;
    }

    @Override
    public void initData() {
        setCustomTitle("开具发票");
        mTabLayout.setVisibility(View.VISIBLE);
        mTitleBar.getRightImageView().setVisibility(View.VISIBLE);
        mTitleBar.getRightImageView().setImageResource(R.mipmap.ic_warring_order);
        mTitleBar.getRightImageView().setClickable(true);
    }

    @Override
    public void onRightClick() {
        gotoActivity(FapiaoInfoActivity.class);
    }

    @Override
    protected void addFragments() {
        mFragments.add(new FapiaoChargeOrderFragment());
        mFragments.add(new FapiaoOccupyOrderFragment());
    }

    /**
     * FapiaoSubmitActivity posts this event after a successful submission, so this list closes
     * together with the submit screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFapiaoSubmit(FapiaoSubmitEvent event) {
        finish();
    }
}
