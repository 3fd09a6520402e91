/*
 * Base for paged list screens: subclasses supply the adapter, the layout manager and a Flowable
 * per page through sendRequestData, and this class drives paging, pull-to-refresh, load-more, the
 * error and empty states, a back-to-top button and pausing Glide while scrolling. requestData
 * advances mCurrentPage before asking for the Flowable, toSubscribe turns the response into a list
 * of items, and executeOnLoadDataSuccess replaces the adapter data on page 1 and appends on later
 * pages. Failures go through executeOnLoadDataError, which rolls the page back for later pages.
 * isRequestInProcess keeps refreshes from overlapping, and totalPage caps load-more.
 */
package com.tordetix.charger.base;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.HomeListResponse;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.bean.Entity;
import com.tordetix.common.bean.ListResponse;
import com.tordetix.common.event.ForcedOffLineEvent;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.NetUtil;
import com.tordetix.common.widget.ErrorLayout;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.subscribers.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseListActivity<T extends Entity,D extends ListResponse> extends BaseActivity {
    protected LRecyclerView mRecyclerView = null;
    ErrorLayout mErrorLayout;
    protected View mRootView;
    protected LinearLayout mDynamicHeaderView;//动态添加顶部view
    protected LinearLayout mDynamicFooterView;//动态添加底部view
    protected Button toTopBtn;
    protected ListBaseAdapter<T> mListAdapter;
    protected LRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Number of the last requested page; 0 means none yet, and because requestData increments it
     * before sending, the first request is page 1.
     */
    protected int mCurrentPage = 0;
    /**
     * Set only from the first CommonListResponse page; while it stays 0, load-more finds
     * mCurrentPage (at least 1) not below it and reports no more data.
     */
    protected int totalPage = 0;
    /**
     * Count passed to refreshComplete whenever loading ends.
     */
    protected final int REQUEST_COUNT = 10;
    Flowable<D> mFlowable;

    /**
     * True from subscription until executeOnLoadFinish; onRefreshView returns early while it is
     * set.
     */
    protected boolean isRequestInProcess = false;
    protected boolean mIsStart = false;

    @Override
    public void onPause() {
        // Image loads are paused with the activity and resumed in onResume.
        Glide.with(this).pauseRequests();
        super.onPause();
    }

    @Override
    public void onResume() {
        Glide.with(this).resumeRequests();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_list_activity;
    }

    @Override
    public void initView() {
        mRecyclerView = (LRecyclerView) findView(R.id.recycler_view);
        mErrorLayout = (ErrorLayout) findView(R.id.error_layout);
        mRootView = findView(R.id.root_view);
        mDynamicHeaderView = (LinearLayout) findView(R.id.dynamic_header_view);
        mDynamicFooterView = (LinearLayout) findView(R.id.dynamic_footer_view);
        toTopBtn = (Button) findView(R.id.top_btn);
        // An adapter that already exists is reused without a new request; otherwise the subclass
        // adapter is created and, if requestDataIfViewCreated allows, the first page is requested
        // right away.
        if (mListAdapter != null) {
            mErrorLayout.setErrorType(4);
        } else {
            mListAdapter = getListAdapter();
            boolean isNeedRequestData = requestDataIfViewCreated();
            if (isNeedRequestData) {
                mErrorLayout.setErrorType(2);
                requestData();
            } else {
                mErrorLayout.setErrorType(4);
            }
        }
        // The wrapper's header count and header view are read by onScrolled below.
        mRecyclerViewAdapter = new LRecyclerViewAdapter(mListAdapter);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(findViewById(R.id.empty_view));
        initLayoutManager();
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshView();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with totalPage 3, after page 3 loads mCurrentPage is 3, 3 < 3 fails,
                // and the list is marked as having no more items.
                if (mCurrentPage < totalPage) {
                    requestData();
                } else {
                    mRecyclerView.setNoMore(true);
                }
            }
        });
        mRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {

            @Override
            public void onScrollUp() {
                // Checking visibility first means the hide animation runs only when the button
                // actually changes state; scrolling down shows it the same way.
                if (toTopBtn.getVisibility() == View.VISIBLE) {
                    toTopBtn.setVisibility(View.GONE);
                    animate(toTopBtn, R.anim.floating_action_button_hide);
                }
            }

            @Override
            public void onScrollDown() {
                if (toTopBtn.getVisibility() != View.VISIBLE) {
                    toTopBtn.setVisibility(View.VISIBLE);
                    animate(toTopBtn, R.anim.floating_action_button_show);
                }
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

                // Hides the button while the reported vertical distance is still inside the first
                // header's height, and whenever it is 0.
                if (distanceY != 0 && mRecyclerViewAdapter.getHeaderViewsCount() > 0) {
                    if (distanceY < mRecyclerViewAdapter.getHeaderView().getHeight()){
                        toTopBtn.setVisibility(View.GONE);
                    }
                }else if (distanceY == 0){
                    toTopBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(int state) {

                switch (state) {
                    // Glide resumes only when scrolling is idle and pauses while dragging or
                    // settling.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(BaseListActivity.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(BaseListActivity.this).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(BaseListActivity.this).pauseRequests();
                        break;
                }
            }
        });

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to 0 makes requestData send page 1, so a successful retry replaces the
                // list.
                mCurrentPage = 0;
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        toTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.scrollToPosition(0);
                toTopBtn.setVisibility(View.GONE);
            }
        });

        mRecyclerView.setHeaderViewColor(R.color.gray_text_ab, R.color.gray_text_ab, R.color.app_bg);
        mRecyclerView.setFooterViewColor(R.color.gray_text_ab, R.color.gray_text_ab, R.color.app_bg);
    }


    /**
     * An animId of 0 skips the animation; visibility has already been set by the caller.
     */
    private void animate(View view, int animId) {
        if (animId != 0) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
            view.startAnimation(animation);
        }
    }

    /**
     * Hook deciding whether initView requests the first page; default is true.
     */
    protected boolean requestDataIfViewCreated() {
        return true;
    }

    protected abstract void initLayoutManager();

    protected abstract ListBaseAdapter<T> getListAdapter();

    /**
     * 是否需要用户数据
     */
    protected boolean needUserInfo() {
        return true;
    }

    /**
     * 列表无数据时是否显示无数据提醒
     */
    protected boolean needShowEmptyNoData() {
        return true;
    }

    protected String getNoDataTip() {
        return "";
    }

    protected int getEmptyResId() {
        return 0;
    }

    protected boolean isHaveBanner() {
        return false;
    }

    protected void refreshBanner() {

    }

    protected int getTotalPage(byte[] body) {
        return 100;
    }

    protected int getPageSize() {
        return 15;
    }

    /**
     * The default null makes requestData finish loading at once without any request.
     */
    protected Flowable<D> sendRequestData() {
        return null;
    }

    protected void setSwipeRefreshLoadingState() {
    }

    protected void setSwipeRefreshLoadedState() {
        if (mRecyclerView != null) {
            mRecyclerView.refreshComplete(REQUEST_COUNT);
        }
    }

    /**
     * Called on completion, after an error, and when no Flowable is returned, so the refresh
     * indicator and both flags are always reset.
     */
    protected void executeOnLoadFinish() {
        setSwipeRefreshLoadedState();
        isRequestInProcess = false;
        mIsStart = false;
    }

    //数据请求
    protected void requestData() {
        // Incremented before the request is built, so sendRequestData sees the page being
        // requested; a refresh that sets 0 therefore requests page 1.
        mCurrentPage++;
        mFlowable = sendRequestData();
        if (mFlowable != null) {
            isRequestInProcess = true;
            toSubscribe(mFlowable);
        } else {
            executeOnLoadFinish();
        }
    }

    private void toSubscribe(Flowable<D> flowable){
        // Expired tokens post ForcedOffLineEvent; CommonListResponse yields data.list,
        // HomeListResponse yields data, and other types yield null. In RxJava 2 a null returned
        // from map is signalled as an error, so those cases reach onError rather than onNext.
        flowable.onTerminateDetach().map(new Function<D, List<T>>() {
            @Override
            public List<T> apply(D responseEntity) throws Exception {
                if (responseEntity instanceof CommonListResponse){
                    CommonListResponse entity = (CommonListResponse)responseEntity;
                    if (entity.isTokenExpired()){
                        EventBus.getDefault().post(new ForcedOffLineEvent());
                        return null;
                    }
                    // Only the first page (mCurrentPage of 1) records totalPage.
                    if (mCurrentPage < 2){
                        totalPage = entity.data.totalPage;
                    }
                    return entity.data.list;
                }else if (responseEntity instanceof HomeListResponse){
                    HomeListResponse entity = (HomeListResponse)responseEntity;
                    return entity.data;
                }
                return null;
            }
        }).compose(new RxHelper<List<T>>().io_main(this)).subscribe(new DefaultSubscriber<List<T>>() {
            @Override
            public void onNext(List<T> list) {
                executeOnLoadDataSuccess(list);
            }

            @Override
            public void onError(Throwable t) {
                // The error itself is dropped and no message is passed on.
                executeOnLoadDataError(null);
            }

            @Override
            public void onComplete() {
                // onError does not lead here; executeOnLoadDataError calls executeOnLoadFinish
                // itself.
                executeOnLoadFinish();
            }
        });
    }

    protected void onRefreshView() {//page:0
        // A refresh during an in-flight request is ignored, so pull-to-refresh cannot start a
        // parallel request.
        if (isRequestInProcess) {
            return;
        }
        setSwipeRefreshLoadingState();
        mCurrentPage = 0;
        requestData();
        //重新刷新该页面的bannerView
        if (isHaveBanner()) {
            refreshBanner();
        }
    }

    protected void executeOnLoadDataSuccess(List<T> data) {
        // A null list is treated as an empty page.
        if (data == null) {
            data = new ArrayList<T>();
        }
        mErrorLayout.setErrorType(4);
        // Page 1 replaces the adapter's data, and any later page is appended.
        if (mCurrentPage == 1) {
            mListAdapter.setDataList(data);
        } else {
            mListAdapter.addAll(data);
        }
        // The empty state, with the subclass image and tip, is checked after merging, so it shows
        // only when the whole list is empty.
        if (mListAdapter.getItemCount() == 0 && needShowEmptyNoData()) {
            mErrorLayout.setErrorImageResId(getEmptyResId());
            mErrorLayout.setNoDataContent(getNoDataTip());
            mErrorLayout.setErrorType(3);
        }
    }

    protected void executeOnLoadDataError(String errorMessage) {
        executeOnLoadFinish();
        // A failed first page picks its state from needUserInfo, login status and connectivity;
        // when user info is not needed it uses the same state as the offline case, and a
        // logged-out user gets the tip with state 6.
        if (mCurrentPage == 1) {
            if (!needUserInfo()) {
                mErrorLayout.setErrorType(1);
            } else {
                if (AppApplication.getInstance().isLogin()) {
                    boolean isNetwork = NetUtil.isNetConnected(AppApplication.getInstance().getApplicationContext());
                    if (isNetwork) {
                        // When online, the empty state is shown only if the adapter is empty;
                        // otherwise the existing items stay visible.
                        if (mListAdapter.getItemCount() == 0 && needShowEmptyNoData()) {
                            mErrorLayout.setErrorImageResId(getEmptyResId());
                            mErrorLayout.setNoDataContent(getNoDataTip());
                            mErrorLayout.setErrorType(3);
                        }
                    } else {
                        mErrorLayout.setErrorType(1);
                    }
                } else {
                    mErrorLayout.setNoDataContent(getNoDataTip());
                    mErrorLayout.setErrorType(6);
                }
            }
        } else {
            // A failed later page rolls the counter back so a retry asks for the same page; for
            // example, if page 3 fails, mCurrentPage drops to 2 and reload's requestData raises it
            // back to 3.
            mCurrentPage--;
            mErrorLayout.setErrorType(4);
            mRecyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                @Override
                public void reload() {
                    requestData();
                }
            });
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChangedEvent(UserInfoEvent event) {
        // A user info change reloads from page 1, subject to the in-flight guard in onRefreshView.
        onRefreshView();
    }

}
