/*
 * Paged list of charging orders. Each page is requested with the user's token, a charger number
 * taken from the intent, and the base class's current page. Posting an OrderRefreshEvent reloads
 * the list from the main thread. When there is no data, the list shows an empty-order image and a
 * prompt to start charging.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.LinearLayoutManager;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.ChargerOrderAdapter;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeOrderListActivity extends BaseListActivity<ChargerOrderEntity, CommonListResponse<ChargerOrderEntity>> {

    private String mChargerNo = null;

    @Override
    protected ListBaseAdapter<ChargerOrderEntity> getListAdapter() {
        return new ChargerOrderAdapter(this);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        setCustomTitle(R.string.titleOrder);
    }

    @Override
    protected Flowable<CommonListResponse<ChargerOrderEntity>> sendRequestData() {
        // The extra is read on every page request. When it is absent, null is passed to
        // getOrderList.
        mChargerNo = getIntent().getStringExtra("extra2_order_list");
        return APIWrapper.getAPIService().getOrderList(AppApplication.getInstance().getToken(),
                mChargerNo, mCurrentPage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderRefreshEvent event) {
        // Delegates to the base list's refresh so the list is requested again.
        onRefreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_order;
    }

    @Override
    protected String getNoDataTip() {
        return "没有订单,快去充电吧~";
    }
}
