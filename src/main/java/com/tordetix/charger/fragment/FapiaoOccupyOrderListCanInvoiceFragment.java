/*
 * Shows the occupancy-fee orders that can still be invoiced, lets the user select some or all of
 * them, and opens FapiaoSubmitActivity with that selection. The base list fragment loads the rows
 * through sendRequestData, and each row's isDel flag marks it as selected. Checking the select-all
 * box sets every flag and posts a FapiaoOccupyEvent, which onFapiaoSelect handles by recomputing
 * the count, total and order numbers into fields that the next-step button reads. An
 * OrderRefreshEvent clears every flag, recomputes the selection and then reloads the list.
 */
package com.tordetix.charger.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.FapiaoOccupyListCanInvoiceAdapter;
import com.tordetix.charger.entity.HomeListResponse;
import com.tordetix.charger.entity.OrderOccupyFreeEntity;
import com.tordetix.charger.event.FapiaoOccupyEvent;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.charger.ui.FapiaoSubmitActivity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.widget.ErrorLayout;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FapiaoOccupyOrderListCanInvoiceFragment extends BaseListFragment<OrderOccupyFreeEntity, HomeListResponse<OrderOccupyFreeEntity>> {

    private CheckBox mCheckAllOccupy;
    private TextView mTotalOccupy, mSelectedCountOccupy;
    private Button mNextStepOccupy;
    /**
     * Assigned in getListAdapter and kept so the handlers can reach the loaded rows; it is cast to
     * FapiaoOccupyListCanInvoiceAdapter, so getListAdapter must keep returning that type.
     */
    private ListBaseAdapter mAdapter;
    /**
     * mSelectedCount, mMoney and mOrderNos are written only by onFapiaoSelect and read by the
     * next-step click, so they reflect the flags as of the last recompute.
     */
    private int mSelectedCount = 0;
    private String mMoney;
    private ArrayList<String> mOrderNos;
    @Override
    protected ListBaseAdapter<OrderOccupyFreeEntity> getListAdapter() {
        mAdapter = new FapiaoOccupyListCanInvoiceAdapter(getActivity());
        return mAdapter;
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
        return R.layout.fragment_list_fapiao_occupy_can_invoice;
    }

    @Override
    protected void initOwnView(View view) {
        mRecyclerView = (LRecyclerView) view.findViewById(R.id.recycler_view_occupy_list);
        mErrorLayout = (ErrorLayout) view.findViewById(R.id.error_layout_occupy_list);
        mRootView = (LinearLayout) view.findViewById(R.id.root_view_occupy_list);
        mDynamicHeaderView = (LinearLayout) view.findViewById(R.id.dynamic_header_view_occupy_list);
        mDynamicFooterView = (LinearLayout) view.findViewById(R.id.dynamic_footer_view_occupy_list);
        toTopBtn = (Button) view.findViewById(R.id.top_btn_occupy_list);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout_occupy_list);
        mCheckAllOccupy = (CheckBox) view.findViewById(R.id.mCheckAllOccupy);
        mTotalOccupy = (TextView) view.findViewById(R.id.mTotalOccupy);
        mSelectedCountOccupy = (TextView) view.findViewById(R.id.mSelectedCountOccupy);
        mNextStepOccupy = (Button) view.findViewById(R.id.mNextStepOccupy);
        // Created here, before either click listener or onFapiaoSelect can use it; onFapiaoSelect
        // clears and refills this same instance rather than replacing it.
        mOrderNos = new ArrayList<>();
        mCheckAllOccupy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the state the user just picked.
                boolean selectAll = mCheckAllOccupy.isChecked();
                ((FapiaoOccupyListCanInvoiceAdapter) mAdapter).setSelectAllStatus(selectAll);
                // Only rows already loaded into the adapter are flagged; rows loaded later keep
                // whatever isDel they arrive with.
                for (OrderOccupyFreeEntity momoOrder: (List<OrderOccupyFreeEntity>) mAdapter.getDataList()) {
                    momoOrder.isDel = selectAll;
                }
                // The event is handled on the main thread by onFapiaoSelect, which recomputes the
                // count and total from the flags set just above.
                EventBus.getDefault().post(new FapiaoOccupyEvent());
            }
        });
        mNextStepOccupy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 until onFapiaoSelect finds at least one flagged row, so the user cannot
                // open the submit screen with an empty selection.
                if (mSelectedCount == 0) {
                    ToastUtil.show(getActivity(), "请选择需要开票的订单");
                } else {
                    Intent intent = new Intent(getActivity(), FapiaoSubmitActivity.class);
                    intent.putExtra("money", mMoney);
                    intent.putExtra("count", mSelectedCount);
                    intent.putExtra("orderNos", mOrderNos);
                    // The value 2 is the same value the invoiced tab passes to getInvoiced.
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }
        });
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
    protected Flowable<HomeListResponse<OrderOccupyFreeEntity>> sendRequestData() {
        return APIWrapper.getAPIService().getOccupyFeeCanInvoice(AppApplication.getInstance().getToken());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderRefreshEvent event) {
        mCheckAllOccupy.setChecked(false);
        ((FapiaoOccupyListCanInvoiceAdapter) mAdapter).setSelectAllStatus(false);
        for (OrderOccupyFreeEntity momoOrder: (List<OrderOccupyFreeEntity>) mAdapter.getDataList()) {
            momoOrder.isDel = false;
        }
        // Passing null works because onFapiaoSelect never reads its argument; with every flag now
        // false, it sets the count to 0, the total to "0.00" and empties mOrderNos before the
        // reload.
        onFapiaoSelect(null);
        onRefreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFapiaoSelect(FapiaoOccupyEvent event) {
        // The list is cleared first so a recompute never keeps order numbers from an earlier
        // selection.
        mOrderNos.clear();
        int count = 0;
        double total = 0.00d;
        mMoney = "0.00";
        mSelectedCount = 0;
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        // Example: two flagged rows with orderAmount 12.5 and 3 give a count of 2, a total of 15.5
        // and two order numbers, shown as "已选2个订单" and "￥15.50".
        for (OrderOccupyFreeEntity momoOrder: (List<OrderOccupyFreeEntity>) mAdapter.getDataList()) {
            if (momoOrder.isDel) {
                count = count + 1;
                total = total + momoOrder.orderAmount;
                mOrderNos.add(momoOrder.orderNo);
            }
        }
        // The pattern "#0.00" always prints two decimals and a leading digit, so a total of 0
        // becomes "0.00" and 7.456 becomes "7.46".
        mMoney = decimalFormat.format(total);
        mSelectedCount = count;
        mSelectedCountOccupy.setText("已选" + count + "个订单");
        mTotalOccupy.setText("￥" + decimalFormat.format(total));
    }

}
