/*
 * List of customer-service entries for one service type read from the intent, either 111 or 112,
 * defaulting to 111. The type chooses the title, is passed to the adapter, and maps to the server
 * list category: 2 for 111, and 3 for any other value. Each request sends the current location.
 * The title-bar button opens the conversation history for the same type.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.ChargerCustomerAdapter;
import com.tordetix.charger.entity.ChargerCustomerEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

public class ChargeServiceListActivity extends BaseListActivity<ChargerCustomerEntity,
        CommonListResponse<ChargerCustomerEntity>> {

    private int mType = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the type is already set for any of this class's overrides
        // that the base setup calls.
        mType = getIntent().getIntExtra("extra2_service_type", 111);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // A type other than 111 or 112 leaves the title unset.
        if (mType == 111)
            setCustomTitle(R.string.title_fd);
        else if (mType == 112)
            setCustomTitle(R.string.title_guangqi);
        mTitleBar.getRightButton().setVisibility(View.VISIBLE);
        mTitleBar.getRightButton().setText(R.string.label_chat_history);
    }

    @Override
    public void onRightClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra2_service_type", mType);
        gotoActivity(ConversationListActivity.class, bundle);
    }

    @Override
    protected ListBaseAdapter<ChargerCustomerEntity> getListAdapter() {
        return new ChargerCustomerAdapter(this, mType);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected Flowable<CommonListResponse<ChargerCustomerEntity>> sendRequestData() {
        // Built as longitude then latitude, for example "113.2,23.1".
        String location = AppApplication.getInstance().getLng() + "," + AppApplication.getInstance().getLat();
        // Any type other than 111, including 112, requests category 3.
        if (mType == 111) {
            return APIWrapper.getAPIService().getServerList(2, location);
        } else {
            return APIWrapper.getAPIService().getServerList(3, location);
        }
    }

}
