/*
 * Lists invoices that have already been issued, as FapiaoEntity rows, using the shared list base
 * class. initOwnView points the base class's recycler, error, root, header, footer, top-button and
 * empty views at this layout's own ids, because this layout uses different ids. Each request sends
 * only the user's token and the constant 1. The list reloads when an OrderRefreshEvent arrives.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.FapiaoInvoicedAdapter;
import com.tordetix.charger.entity.FapiaoEntity;
import com.tordetix.charger.entity.HomeListResponse;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.widget.ErrorLayout;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FapiaoChargeOrderListInvoicedFragment extends BaseListFragment<FapiaoEntity, HomeListResponse<FapiaoEntity>> {

    @Override
    protected ListBaseAdapter<FapiaoEntity> getListAdapter() {
        return new FapiaoInvoicedAdapter(getActivity());
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initOwnView(View view) {
        mRecyclerView = (LRecyclerView) view.findViewById(R.id.recycler_view_charge_list_invoiced);
        mErrorLayout = (ErrorLayout) view.findViewById(R.id.error_layout_charge_list_invoiced);
        mRootView = (LinearLayout) view.findViewById(R.id.root_view_charge_list_invoiced);
        mDynamicHeaderView = (LinearLayout) view.findViewById(R.id.dynamic_header_view_charge_list_invoiced);
        mDynamicFooterView = (LinearLayout) view.findViewById(R.id.dynamic_footer_view_charge_list_invoiced);
        toTopBtn = (Button) view.findViewById(R.id.top_btn_charge_list_invoiced);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout_charge_list_invoiced);
    }

    @Override
    protected Flowable<HomeListResponse<FapiaoEntity>> sendRequestData() {
        // Neither argument changes between calls, because the second one is the constant 1.
        return APIWrapper.getAPIService().getInvoiced(AppApplication.getInstance().getToken(), 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_fapiao_charge_invoiced;
    }

    @Override
    public void initData() {}

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_order;
    }

    /**
     * Same empty-list text and image as the can-invoice list.
     */
    @Override
    protected String getNoDataTip() { return "没有订单"; }

    @Override
    protected boolean needUserInfo() {
        return true;
    }

    /**
     * Listens for the same OrderRefreshEvent that clears the can-invoice selection, so one post
     * reloads both lists when both are registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderRefreshEvent event) {
        onRefreshView();
    }
}
