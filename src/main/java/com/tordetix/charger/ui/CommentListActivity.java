/*
 * Shows a site's comments as a paged list under a header of per-tag counts, and lets the user open
 * a dialog to publish a comment. The base list class drives paging: requestData advances
 * mCurrentPage, sendRequestData fetches that page for mSiteId, and the result feeds
 * executeOnLoadDataSuccess or executeOnLoadDataError. Each successful page also updates the title
 * with the site's comment total and builds or refreshes the tag header. A CommentRefreshEvent
 * reloads the list, and the publish dialog opens either at start-up when the intent asks for it or
 * from toPublish.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListActivity;
import com.tordetix.charger.engine.adapter.CommentAdapter;
import com.tordetix.charger.entity.CommentEntity;
import com.tordetix.charger.entity.CommentListResponse;
import com.tordetix.charger.entity.CommentTagEntity;
import com.tordetix.charger.event.CommentRefreshEvent;
import com.tordetix.charger.ui.dialog.CommentPublishDialog;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.event.ForcedOffLineEvent;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.util.CommonUtils;

import io.reactivex.Flowable;
import io.reactivex.subscribers.DefaultSubscriber;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有评论
 */
public class CommentListActivity extends BaseListActivity<CommentEntity, CommentListResponse<CommentEntity>> {

    private String mSiteId;
    private View mHeadView;
    /**
     * True only once the header has been added to the adapter; it stays false when no tag had a
     * count.
     */
    private boolean mIsAddHeadView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected ListBaseAdapter<CommentEntity> getListAdapter() {
        return new CommentAdapter(this, mSiteId);
    }

    @Override
    protected void initLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so mSiteId is already set if the base class builds the
        // adapter during creation.
        mSiteId = getIntent().getStringExtra("extra_to_charge_success_id");
        super.onCreate(savedInstanceState);
        setCustomTitle(R.string.label_all_comment);
        // An extra of 1 opens the publish dialog right away; the default 0 does not.
        int isPublish = getIntent().getIntExtra("extra2_comment_list_publish", 0);
        if (isPublish == 1){
            Logger.gLog().e("open comment");
            CommentPublishDialog publishDialog = new CommentPublishDialog(this, mSiteId);
            publishDialog.show();
        }
    }

    @Override
    protected void onRefreshView() {
        super.onRefreshView();
    }

    @Override
    protected void requestData() {
        // The page number is advanced before sendRequestData reads it, so each call requests the
        // next page.
        mCurrentPage++;
        Flowable<CommentListResponse<CommentEntity>> flowable = sendRequestData();
        if (flowable != null) {
            flowable.compose(new RxHelper<CommentListResponse<CommentEntity>>().io_main(this))
                    .subscribe(new DefaultSubscriber<CommentListResponse<CommentEntity>>() {
                        @Override
                        public void onComplete() {
                            executeOnLoadFinish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            executeOnLoadDataError(null);
                        }

                        @Override
                        public void onNext(CommentListResponse<CommentEntity> result) {
                            if (result.isSuccess()) {
                                // totalPage is taken only from the first page's response.
                                if (mCurrentPage < 2) {
                                    totalPage = result.data.totalPage;
                                }
                                // The title becomes the label followed by the site's total, e.g.
                                // 12 comments appends "(12)".
                                setCustomTitle(getString(R.string.label_all_comment) + "(" + result.data.siteCommentCount + ")");
                                // The header is built from page 1 the first time; after it has
                                // been added, any page only refreshes its tags.
                                if (result.data.currentPage == 1 && !mIsAddHeadView) {
                                    initHeader(result.data.labelList);
                                } else {
                                    updateHeader(result.data.labelList);
                                }
                                executeOnLoadDataSuccess(result.data.list);
                            } else {
                                // An expired token posts a forced-offline event, and the load is
                                // still reported as failed.
                                if (result.isTokenExpired()) {
                                    // 下线处理
                                    EventBus.getDefault().post(new ForcedOffLineEvent());
                                }
                                executeOnLoadDataError(null);
                            }
                        }
                    });
        }

        // Set after subscribing, whether or not a request was made.
        isRequestInProcess = true;
    }

    @Override
    protected Flowable<CommentListResponse<CommentEntity>> sendRequestData() {
        return APIWrapper.getAPIService().getCommentList(AppApplication.getInstance().getToken(),
                mSiteId, mCurrentPage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(CommentRefreshEvent event) {
        // Delivered on the main thread, a CommentRefreshEvent reloads the list through the base
        // refresh.
        onRefreshView();
    }

    @Override
    protected String getNoDataTip() {
        return getString(R.string.label_no_comment);
    }

    /**
     * Inflates the header and, for each tag, finds its view by the name "mTag" plus tab and its
     * label by "commentTag" plus tab. For example, tab 3 with count 5 shows that label followed by
     * "(5)" in mTag3, while a count of 0 hides the view. The header is added only if at least one
     * tag is shown.
     */
    private void initHeader(List<CommentTagEntity> list) {
        mHeadView = LayoutInflater.from(this).inflate(R.layout.header_comment_list, null);
        TextView mTagTv;
        int len = 0;
        for (CommentTagEntity commentTagEntity : list) {
            String id = "mTag" + commentTagEntity.tab;
            int resId = CommonUtils.getResId(id, R.id.class);
            mTagTv = (TextView) mHeadView.findViewById(resId);
            if (commentTagEntity.tabCount > 0) {
                int tagResId = CommonUtils.getResId("commentTag" + commentTagEntity.tab, R.string.class);
                mTagTv.setText(getResources().getString(tagResId) + "(" + commentTagEntity.tabCount + ")");
                len++;
            } else {
                mTagTv.setVisibility(View.GONE);
            }
        }

        if (len > 0) {
            mIsAddHeadView = true;
            mRecyclerViewAdapter.addHeaderView(mHeadView);
        }
    }

    /**
     * Reuses the existing header view and sets visibility both ways, so a tag hidden earlier
     * reappears when its count rises above 0.
     */
    private void updateHeader(List<CommentTagEntity> list) {
        TextView mTagTv;
        for (CommentTagEntity commentTagEntity : list) {
            String id = "mTag" + commentTagEntity.tab;
            int resId = CommonUtils.getResId(id, R.id.class);

            mTagTv = (TextView) mHeadView.findViewById(resId);
            if (commentTagEntity.tabCount > 0) {
                int tagResId = CommonUtils.getResId("commentTag" + commentTagEntity.tab, R.string.class);
                mTagTv.setText(getResources().getString(tagResId) + "(" + commentTagEntity.tabCount + ")");
                mTagTv.setVisibility(View.VISIBLE);
            } else {
                mTagTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles taps on the publish bar or its text field; users who are not logged in are sent to
     * LoginActivity instead of seeing the dialog.
     */
    public void toPublish(View v) {
        int id = v.getId();
        if (id == R.id.mPublishCommentLayout || id == R.id.mPublishCommentEt) {
            if (!AppApplication.getInstance().isLogin()) {
                gotoActivity(LoginActivity.class);
                return;
            }
            CommentPublishDialog publishDialog = new CommentPublishDialog(this, mSiteId);
            publishDialog.show();
        }
    }

}
