/*
 * Pages through the members of one charger, named by a terminal code from the intent. The base
 * list class drives the paged requests. The title-bar add icon passes the same terminal code to
 * the add screen. An EventBus subscriber refreshes the list whenever an AddSuccessEvent arrives.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.ChargerMemberAdapter;
import com.tordetix.charger.entity.ChargerMemberListEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Members of one own charger (terminal code in "extra2_member_list"). The "+" opens
 * AddChargerMemberActivity for that charger; a long press on a row deletes the member
 * (ChargerMemberAdapter). Both post AddSuccessEvent, which reloads the list.
 */
public class ChargerMemberListActivity extends BaseListActivity<ChargerMemberListEntity, CommonListResponse<ChargerMemberListEntity>> {

    private String mTerminalCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the code is set before any request the base setup may
        // start; a missing extra stays null and is sent as is.
        mTerminalCode = getIntent().getStringExtra("extra2_member_list");
        super.onCreate(savedInstanceState);
        setCustomTitle("成员管理");
        mTitleBar.getRightImageView().setVisibility(View.VISIBLE);
        mTitleBar.getRightImageView().setImageResource(R.mipmap.ic_add);
        // The icon gets its own click listener here, since this class does not override
        // onRightClick.
        mTitleBar.getRightImageView().setClickable(true);
        mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The add screen reads the terminal code under its own key, extra2_member_add.
                bundle.putString("extra2_member_add", mTerminalCode);
                gotoActivity(AddChargerMemberActivity.class, bundle);
            }
        });
    }

    @Override
    protected ListBaseAdapter<ChargerMemberListEntity> getListAdapter() {
        return new ChargerMemberAdapter(this);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected Flowable<CommonListResponse<ChargerMemberListEntity>> sendRequestData() {
        // mCurrentPage is the base class's page counter, so each call asks for the page currently
        // being loaded.
        return APIWrapper.getAPIService().getChargerMemberList(AppApplication.getInstance().getToken(),
                mCurrentPage, mTerminalCode);
    }

    /**
     * MAIN thread mode runs the refresh on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLoad(AddSuccessEvent event) {
        // Reloads the list through the base class's refresh path, so an added or deleted member
        // shows up.
        onRefreshView();
    }

    @Override
    public void initData() {

    }

    @Override
    protected String getNoDataTip() {
        return "暂无成员";
    }
}
