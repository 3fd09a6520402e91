/*
 * Lists the occupancy-fee invoices that have already been issued, as a read-only tab beside the
 * can-invoice list. The base list fragment takes its adapter, layout, empty-state resources and
 * request from these overrides, fetching rows with the stored token and a type value of 2. An
 * OrderRefreshEvent reloads the list.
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

public class FapiaoOccupyOrderListInvoicedFragment extends BaseListFragment<FapiaoEntity, HomeListResponse<FapiaoEntity>> {

    @Override
    protected ListBaseAdapter<FapiaoEntity> getListAdapter() {
        // No reference is kept, because nothing here reads or changes the rows after they load.
        return new FapiaoInvoicedAdapter(getActivity());
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void initData() {

    }

    @Override
    protected String getNoDataTip() {
        return "没有订单";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_fapiao_occupy_invoiced;
    }

    @Override
    protected void initOwnView(View view) {
        // These ids carry the _invoiced suffix, so they differ from the can-invoice tab's ids even
        // though the base class fields they fill are the same.
        mRecyclerView = (LRecyclerView) view.findViewById(R.id.recycler_view_occupy_list_invoiced);
        mErrorLayout = (ErrorLayout) view.findViewById(R.id.error_layout_occupy_list_invoiced);
        mRootView = (LinearLayout) view.findViewById(R.id.root_view_occupy_list_invoiced);
        mDynamicHeaderView = (LinearLayout) view.findViewById(R.id.dynamic_header_view_occupy_list_invoiced);
        mDynamicFooterView = (LinearLayout) view.findViewById(R.id.dynamic_footer_view_occupy_list_invoiced);
        toTopBtn = (Button) view.findViewById(R.id.top_btn_occupy_list_invoiced);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout_occupy_list_invoiced);
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_order;
    }

    @Override
    protected boolean needUserInfo() {
        return true;
    }

    @Override
    protected Flowable<HomeListResponse<FapiaoEntity>> sendRequestData() {
        // The second argument is the same 2 that the can-invoice tab puts in its "type" extra.
        return APIWrapper.getAPIService().getInvoiced(AppApplication.getInstance().getToken(), 2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderRefreshEvent event) {
        // The can-invoice tab subscribes to the same event, so a single post reloads both tabs.
        onRefreshView();
    }

}
