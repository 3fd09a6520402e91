/*
 * Shows a paged list of the logged-in user's occupy-fee records, using an adapter built for this
 * fragment. The base list fragment drives loading through sendRequestData and the current page,
 * and any OrderRefreshEvent on the event bus reloads the list from the start.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.LinearLayoutManager;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.OrderOccupyFreeAdapter;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.OrderOccupyFreeEntity;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderOccupyFeeListFragment extends BaseListFragment<OrderOccupyFreeEntity, CommonListResponse<OrderOccupyFreeEntity>> {
    @Override
    public void initData() {

    }

    @Override
    protected ListBaseAdapter<OrderOccupyFreeEntity> getListAdapter() {
        return new OrderOccupyFreeAdapter(getActivity());
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected boolean needUserInfo() {
        // Returns true, so this list declares that it needs user info, unlike the home list.
        return true;
    }

    @Override
    protected Flowable<CommonListResponse<OrderOccupyFreeEntity>> sendRequestData() {
        // The request sends the stored token and the base class's mCurrentPage, so each load-more
        // fetches the next page.
        return APIWrapper.getAPIService().getOccupyFreeList(AppApplication.getInstance().getToken(), mCurrentPage);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderRefreshEvent event) {
        onRefreshView();
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_order;
    }

    @Override
    protected String getNoDataTip() {
        // This tip and the order icon above are shown together when the list comes back empty.
        return "没有订单,快去充电吧~";
    }



}
