/*
 * Shows the user's messages in a vertical list, supplying to BaseListActivity an adapter, a layout
 * manager, a per-page request and the text for an empty list.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.MessageAdapter;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.MessageEntity;
import com.tordetix.common.base.ListBaseAdapter;

import io.reactivex.Flowable;

public class MessageListActivity extends BaseListActivity<MessageEntity, CommonListResponse<MessageEntity>> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle(R.string.titleMessage);
    }

    /**
     * Left empty: the list's data is requested only through sendRequestData.
     */
    @Override
    public void initData() {

    }

    @Override
    protected ListBaseAdapter<MessageEntity> getListAdapter() {
        return new MessageAdapter(this);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Requests one page using the login token and the inherited mCurrentPage, so the page fetched
     * is whatever value that field holds when this is called.
     */
    @Override
    protected Flowable<CommonListResponse<MessageEntity>> sendRequestData() {
        return APIWrapper.getAPIService().getMessageList(AppApplication.getInstance().getToken(), mCurrentPage);
    }

    /**
     * Shown in place of the list when there are no messages.
     */
    @Override
    protected String getNoDataTip() {
        return getString(R.string.label_no_msg);
    }
}
