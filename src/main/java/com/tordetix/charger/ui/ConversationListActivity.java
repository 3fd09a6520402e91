/*
 * Lists the user's past chats for one service type and lets the user delete all of them. The type
 * comes from the launching intent and decides both the adapter and the server category that is
 * queried or cleared. The base list activity drives the screen through getListAdapter,
 * initLayoutManager and sendRequestData, while the title bar's right button starts the clear flow.
 */
package com.tordetix.charger.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.ConversationListAdapter;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.ConversationListEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;

public class ConversationListActivity extends BaseListActivity<ConversationListEntity, CommonListResponse<ConversationListEntity>> {

    private int mType = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so any override the base class calls during creation sees
        // the intent value and not the default 111.
        mType = getIntent().getIntExtra("extra2_service_type", 111);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // The right title button is shown and labelled as the clear action; onRightClick handles
        // its taps.
        mTitleBar.getRightButton().setVisibility(View.VISIBLE);
        setCustomTitle(R.string.label_chat_his);
        mTitleBar.getRightButton().setText(R.string.label_clear);
    }

    @Override
    public void onRightClick() {
        // The confirmation dialog appears only when rows are listed; with none, a toast reports
        // that there is no history.
        if (mListAdapter.getDataList().size() > 0) {
            new AlertDialog.Builder(this).setTitle(R.string.dialogOpenGpsTitle)
                    .setMessage(R.string.dialogDelContent)
                    .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Example: type 112 clears category 3, and every other type clears
                            // category 2.
                            int type = mType == 112 ? 3 : 2;
                            APIWrapper.getAPIService().delAllChat(AppApplication.getInstance().getUserId_2(), type)
                                    .compose(new RxHelper<Response>("...").io_main(ConversationListActivity.this))
                                    .subscribe(new RxSubscriber<Response>(ConversationListActivity.this) {
                                        @Override
                                        public void _onNext(Response response) {
                                            if (response.isSuccess()) {
                                                // Only a success reply empties the local list; a
                                                // failure leaves the rows and shows the server's
                                                // message.
                                                mListAdapter.clear();
                                                mListAdapter.notifyDataSetChanged();
                                            } else {
                                                ToastUtil.show(ConversationListActivity.this, response.message);
                                            }
                                        }

                                        @Override
                                        public void _onError(String msg) {
                                            ToastUtil.show(ConversationListActivity.this, msg);
                                        }
                                    });
                        }
                    }).setCancelable(false)
                    .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        } else {
            ToastUtil.show(this, getString(R.string.label_no_chat_his));
        }
    }

    @Override
    protected ListBaseAdapter<ConversationListEntity> getListAdapter() {
        return new ConversationListAdapter(this, mType);
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected Flowable<CommonListResponse<ConversationListEntity>> sendRequestData() {
        // Type 111 requests category 2; any other value, such as 112, requests 3.
        return mType == 111 ?
                APIWrapper.getAPIService().getConversationList(
                        2, AppApplication.getInstance().getUserId_2()) :
                APIWrapper.getAPIService().getConversationList(
                        3, AppApplication.getInstance().getUserId_2());
    }
}
