/*
 * Shows the user's withdrawal records as a vertical list, requesting the page held in mCurrentPage
 * with the session token, and reloads through onRefreshView whenever an OrderRefreshEvent is
 * posted.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.LinearLayoutManager;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.WithdrawAdapter;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.WithdrawEntity;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithdrawListFragment extends BaseListFragment<WithdrawEntity, CommonListResponse<WithdrawEntity>> {
    @Override
    protected ListBaseAdapter<WithdrawEntity> getListAdapter() {
        return new WithdrawAdapter(getActivity());
    }

    @Override
    public void initData() {
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_order;
    }

    @Override
    protected String getNoDataTip() {
        return "暂无提现记录";
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected Flowable<CommonListResponse<WithdrawEntity>> sendRequestData() {
        // mCurrentPage comes from the base list fragment and is read at call time, so each request
        // asks for whatever page the base class has set.
        return APIWrapper.getAPIService().getWithdrawList(AppApplication.getInstance().getToken(), mCurrentPage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderRefreshEvent event) {
        // Subscribing to order refresh events means any poster of OrderRefreshEvent also reloads
        // this list.
        onRefreshView();
    }

    @Override
    protected boolean needUserInfo() {
        return true;
    }
}
