/*
 * Lists charge orders that can be invoiced, lets the user select them, shows the count and the
 * summed amount, and passes the selection to FapiaoSubmitActivity. Each entity's isDel flag is the
 * selection state. The select-all box sets every flag and posts FapiaoChargeEvent. onFapiaoSelect
 * then rebuilds mOrderNos, mMoney and mSelectedCount from the flags, and these fields are what the
 * next-step button sends. OrderRefreshEvent clears every flag, resets the totals and reloads the
 * list.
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
import com.tordetix.charger.engine.adapter.FapiaoChargeListCanInvoiceAdapter;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.entity.HomeListResponse;
import com.tordetix.charger.event.FapiaoChargeEvent;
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

public class FapiaoChargeOrderListCanInvoiceFragment extends BaseListFragment<ChargerOrderEntity, HomeListResponse<ChargerOrderEntity>> {

    /**
     * Order numbers of the selected rows, rebuilt from scratch on each FapiaoChargeEvent and sent
     * as the "orderNos" extra.
     */
    private ArrayList<String> mOrderNos;
    /**
     * Selected total as text with two decimals, for example "15.50", sent as the "money" extra.
     */
    private String mMoney;
    private int mSelectedCount = 0;
    private ListBaseAdapter mAdapter;
    private CheckBox mCheckAllCharge;
    private TextView mTotalCharge;
    private TextView mSelectedCountCharge;
    private Button mNextStepCharge;

    @Override
    protected ListBaseAdapter<ChargerOrderEntity> getListAdapter() {
        mAdapter = new FapiaoChargeListCanInvoiceAdapter(getActivity());
        return mAdapter;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Binds the base list's views to this layout's own ids, then the selection bar's views.
     */
    @Override
    protected void initOwnView(View view) {
        mRecyclerView = (LRecyclerView) view.findViewById(R.id.recycler_view_charge_list_can);
        mErrorLayout = (ErrorLayout) view.findViewById(R.id.error_layout_charge_list_can);
        mRootView = (LinearLayout) view.findViewById(R.id.root_view_charge_list_can);
        mDynamicHeaderView = (LinearLayout) view.findViewById(R.id.dynamic_header_view_charge_list_can);
        mDynamicFooterView = (LinearLayout) view.findViewById(R.id.dynamic_footer_view_charge_list_can);
        toTopBtn = (Button) view.findViewById(R.id.top_btn_charge_list_can);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout_charge_list_can);
        mCheckAllCharge = (CheckBox) view.findViewById(R.id.mCheckAllCharge);
        mTotalCharge = (TextView) view.findViewById(R.id.mTotalCharge);
        mSelectedCountCharge = (TextView) view.findViewById(R.id.mSelectedCountCharge);
        mNextStepCharge = (Button) view.findViewById(R.id.mNextStepCharge);
        // Created here so it exists before any selection event tries to clear or fill it.
        mOrderNos = new ArrayList<>();
        mCheckAllCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isCheck = mCheckAllCharge.isChecked();
                ((FapiaoChargeListCanInvoiceAdapter)mAdapter).setSelectAllStatus(isCheck);
                List<ChargerOrderEntity> list = mAdapter.getDataList();
                for (ChargerOrderEntity entity : list) {
                    entity.isDel = isCheck;
                }
                EventBus.getDefault().post(new FapiaoChargeEvent());
            }
        });

        mNextStepCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the count from the last recomputation, so the user cannot open the
                // submit screen with nothing selected.
                if (mSelectedCount == 0) {
                    ToastUtil.show(getActivity(), "请选择需要开票的订单");
                    return;
                }
                Intent intent = new Intent(getActivity(), FapiaoSubmitActivity.class);
                intent.putExtra("money", mMoney);
                intent.putExtra("count", mSelectedCount);
                intent.putExtra("orderNos", mOrderNos);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected Flowable<HomeListResponse<ChargerOrderEntity>> sendRequestData() {
        return APIWrapper.getAPIService().getChargeOrderCanInvoice(AppApplication.getInstance().getToken());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_fapiao_charge_can_invoice;
    }

    @Override
    public void initData() {}

    @Override
    protected int getEmptyResId() { return R.mipmap.ic_empty_order; }

    @Override
    protected String getNoDataTip() { return "没有订单"; }

    @Override
    protected boolean needUserInfo() { return true; }

    /**
     * Clears the selection and its totals, then reloads, when an OrderRefreshEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderRefreshEvent event) {
        mCheckAllCharge.setChecked(false);
        ((FapiaoChargeListCanInvoiceAdapter) mAdapter).setSelectAllStatus(false);
        // Clears the flags on the current rows so that the totals computed next come out as zero.
        for (ChargerOrderEntity entity : (List<ChargerOrderEntity>) mAdapter.getDataList()) {
            entity.isDel = false;
        }
        // The event argument is never read by onFapiaoSelect, so null is passed just to recompute
        // and redraw the empty totals.
        onFapiaoSelect(null);
        onRefreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFapiaoSelect(FapiaoChargeEvent event) {
        // The previous totals are reset first so a new pass does not add to them.
        mOrderNos.clear();
        double money = 0.00;
        int count = 0;
        mMoney = "0.00";
        mSelectedCount = 0;
        List<ChargerOrderEntity> list = mAdapter.getDataList();
        for (ChargerOrderEntity entity : list) {
            if (entity.isDel) {
                count++;
                // orderAmount is parsed as text; a value that is not a number throws
                // NumberFormatException. For example, selected amounts "12.5" and "3" give count 2
                // and money 15.5.
                money += Float.parseFloat(entity.orderAmount);
                mOrderNos.add(entity.orderNo);
            }
        }
        // The "#0.00" pattern keeps at least one whole digit and two decimals, so no selection
        // shows "0.00" and 15.5 shows "15.50".
        String ret = new DecimalFormat("#0.00").format(money);
        mSelectedCountCharge.setText("已选" + count + "个订单");
        mMoney = ret;
        mSelectedCount = count;
        mTotalCharge.setText("￥" + ret);
    }
}
