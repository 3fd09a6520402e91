/*
 * Shows the user's charger cards as a vertical list, using the BaseListActivity hooks for the
 * request and the adapter, with a title-bar add button that opens AddChargerCardActivity. The list
 * reloads through onRefreshView when an AddSuccessEvent arrives or a payment succeeds.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.ChargerCardAdapter;
import com.tordetix.charger.entity.ChargerCardListEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.event.PayResultEvent;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyChargerCardActivity extends BaseListActivity<ChargerCardListEntity, CommonListResponse<ChargerCardListEntity>> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle(R.string.titleMyChargerCard);
        mTitleBar.getRightImageView().setVisibility(View.VISIBLE);
        mTitleBar.getRightImageView().setImageResource(R.mipmap.ic_add);
        mTitleBar.getRightImageView().setClickable(true);
        // The add button gets its own click listener here instead of going through onRightClick.
        mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(AddChargerCardActivity.class);
            }
        });
    }

    @Override
    protected ListBaseAdapter<ChargerCardListEntity> getListAdapter() {
        return new ChargerCardAdapter(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLoad(AddSuccessEvent event) {
        // Reloads the list whenever an AddSuccessEvent is posted.
        onRefreshView();
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayResultEvent event) {
        // A failed payment leaves the list as it is; only a successful one triggers a reload.
        if (event.isSuccess)
            onRefreshView();
    }

    /**
     * Sends the token, the current page number and the card type, so each page request returns
     * charger cards only.
     */
    @Override
    protected Flowable<CommonListResponse<ChargerCardListEntity>> sendRequestData() {
        // 卡类型 2: 充电卡
        return APIWrapper.getAPIService().getChargerCardList(AppApplication.getInstance().getToken(), mCurrentPage, 2);
    }

    @Override
    public void initData() {

    }

    @Override
    protected String getNoDataTip() {
        return "";
    }

}
