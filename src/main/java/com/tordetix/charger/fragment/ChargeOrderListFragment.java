/*
 * Shows a paged list of the user's charging orders, drawn by ChargerOrderAdapter in a vertical
 * list. Each request sends the session token, a charger number read from the host activity's
 * intent and the current page. An empty result shows the empty-order image with a prompt to go
 * charging. An OrderRefreshEvent delivered on the main thread reloads the list through
 * onRefreshView.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.LinearLayoutManager;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.ChargerOrderAdapter;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单列表
 */

public class ChargeOrderListFragment extends BaseListFragment<ChargerOrderEntity, CommonListResponse<ChargerOrderEntity>> {

    /**
     * Written only in sendRequestData, just before it is sent.
     */
    private String mChargerNo = null;

    @Override
    public void initData() {

    }

    @Override
    protected boolean needUserInfo() {
        return true;
    }

    @Override
    protected ListBaseAdapter<ChargerOrderEntity> getListAdapter() {
        return new ChargerOrderAdapter(getActivity());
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
        return "没有订单,快去充电吧~";
    }

    @Override
    protected Flowable<CommonListResponse<ChargerOrderEntity>> sendRequestData() {
        // The extra is read again on every request, so every page and refresh uses the intent's
        // current value; getStringExtra gives null when the extra is missing, and that null is
        // passed on as is.
        mChargerNo = getActivity().getIntent().getStringExtra("extra2_order_list");
        return APIWrapper.getAPIService()
                .getOrderList(AppApplication.getInstance().getToken(), mChargerNo, mCurrentPage);
    }


    /**
     * This is the same event type ChargeListFragment handles, so one post refreshes both lists
     * when both receive it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderRefreshEvent event) {
        onRefreshView();
    }
}
