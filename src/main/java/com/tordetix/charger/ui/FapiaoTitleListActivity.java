/*
 * Shows the user's invoice titles in a vertical list. The base list activity loads them through
 * sendRequestData and binds them with FapiaoTitleAdapter. The add button opens
 * FapiaoTitleAddActivity with no extras, so that screen starts in create mode. When it posts
 * FapiaoListRefreshEvent after a successful save, onRefresh reloads this list.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.widget.Button;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.FapiaoTitleAdapter;
import com.tordetix.charger.entity.FapiaoTitleEntity;
import com.tordetix.charger.entity.HomeListResponse;
import com.tordetix.charger.event.FapiaoListRefreshEvent;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FapiaoTitleListActivity extends BaseListActivity<FapiaoTitleEntity, HomeListResponse<FapiaoTitleEntity>> {

    private Button mAddBtn;

    @Override
    protected ListBaseAdapter<FapiaoTitleEntity> getListAdapter() {
        return new FapiaoTitleAdapter(this);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    private String mChargerNo = null;

    @Override
    public void initData() {
        setCustomTitle("我的发票抬头");
    }

    @Override
    public void initView() {
        super.initView();
        mAddBtn = findViewById(R.id.mAddBtn);
        mAddBtn.setOnClickListener((v) -> gotoActivity(FapiaoTitleAddActivity.class));
    }

    @Override
    protected Flowable<HomeListResponse<FapiaoTitleEntity>> sendRequestData() {
        // The extra is read again on every request. The request itself carries only the token,
        // with no page number.
        mChargerNo = getIntent().getStringExtra("extra2_order_list");
        return APIWrapper.getAPIService().getInvoiceRiseList_(AppApplication.getInstance().getToken());
    }

    /**
     * Delivered on the main thread because the reload updates the list views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(FapiaoListRefreshEvent event) {
        onRefreshView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fapiao_title_list;
    }

    @Override
    protected int getEmptyResId() {
        return R.mipmap.ic_empty_order;
    }

    @Override
    protected String getNoDataTip() {
        return "没有数据";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus after the base teardown, so no refresh event reaches a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
