/*
 * Paged list of the user's withdrawal records. BaseListActivity supplies the list flow: this class
 * provides the adapter, a vertical linear layout, the per-page request and the empty-list text.
 * Each request sends the app token and mCurrentPage.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.LinearLayoutManager;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.WithdrawAdapter;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.WithdrawEntity;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

public class WithdrawListActivity extends BaseListActivity<WithdrawEntity,CommonListResponse<WithdrawEntity>> {


    @Override
    protected ListBaseAdapter<WithdrawEntity> getListAdapter() {
        return new WithdrawAdapter(this);
    }

    @Override
    protected void initLayoutManager() {
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        // The right button text and the title both use the same string resource.
        mTitleBar.getRightButton().setText(com.tordetix.charger.R.string.titleWithdrawList);
        mTitleBar.setTitle(com.tordetix.charger.R.string.titleWithdrawList);
    }

    @Override
    protected Flowable<CommonListResponse<WithdrawEntity>> sendRequestData() {
        // Fetches one page, chosen by mCurrentPage, for the token held by AppApplication.
        return APIWrapper.getAPIService().getWithdrawList(AppApplication.getInstance().getToken(),mCurrentPage);
    }

    @Override
    protected String getNoDataTip() {
        return "暂无提现记录";
    }
}
