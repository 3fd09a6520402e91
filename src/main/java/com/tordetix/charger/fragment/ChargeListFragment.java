/*
 * Shows a paged list of the user's charge money records, drawn by ChargeMondyAdapter in a vertical
 * list. Each page is requested with the session token and mCurrentPage, and needUserInfo returns
 * true. An empty result shows the empty-order image with a no-orders tip. When an
 * OrderRefreshEvent is delivered, the list reloads through onRefreshView.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.LinearLayoutManager;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.ChargeMondyAdapter;
import com.tordetix.charger.entity.ChargeMondyEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充电列表
 */

public class ChargeListFragment extends BaseListFragment<ChargeMondyEntity, CommonListResponse<ChargeMondyEntity>> {
    @Override
    public void initData() {

    }

    @Override
    protected boolean needUserInfo() {
        return true;
    }

    @Override
    protected ListBaseAdapter<ChargeMondyEntity> getListAdapter() {
        return new ChargeMondyAdapter(getActivity());
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_order;
    }

    @Override
    protected String getNoDataTip() {
        return "没有订单";
    }

    @Override
    protected Flowable<CommonListResponse<ChargeMondyEntity>> sendRequestData() {
        // The token is read at every request, so a later page uses whatever token is current at
        // that moment.
        return APIWrapper.getAPIService()
                .getChargeMoneyList(AppApplication.getInstance().getToken(), mCurrentPage);
    }

    /**
     * MAIN thread mode makes the refresh touch views on the main thread, whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderRefreshEvent event) {
        onRefreshView();
    }
}
