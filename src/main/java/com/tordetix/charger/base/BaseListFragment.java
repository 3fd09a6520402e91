/*
 * Base fragment for a paged list that supports pull-to-refresh and load-more, and shows an error,
 * no-data or empty state when rows are missing. initView binds the views and builds the adapter,
 * and it can send the first request. requestData moves mCurrentPage forward and subscribes to the
 * Flowable from the subclass's sendRequestData. toSubscribe unwraps the rows (and, on the first
 * page, totalPage) from one of several response classes. Rows then go to executeOnLoadDataSuccess,
 * and failures go to executeOnLoadDataError. mCurrentPage, totalPage and isRequestInProcess are
 * shared by refresh, load-more and both result handlers, so they must change together.
 */
package com.tordetix.charger.base;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.HomeListResponse;
import com.tordetix.charger.entity.PhpListResponse;
import com.tordetix.charger.entity.PhpListTempResponse;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.base.BaseFragment;
import com.tordetix.common.base.ListBaseAdapter;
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

/**
 * T is the row type held by mListAdapter, and D is the response type that sendRequestData emits.
 * toSubscribe only gets rows out of a D that is one of the four list response classes it checks.
 */
public abstract class BaseListFragment<T, D extends ListResponse> extends BaseFragment {

    /**
     * Number of the page most recently requested, with 0 meaning none. requestData increments it
     * before sending, so the first request runs with 1, and page 1 is the one that replaces the
     * adapter's data.
     */
    protected int mCurrentPage = 0;
    /**
     * Set only while mCurrentPage is below 2, so it holds the count from the first page's
     * response. It stays 0 for response types that carry no page count.
     */
    protected int totalPage = 0;

    protected LinearLayout mRootView;

    protected LRecyclerView mRecyclerView;
    protected LRecyclerViewAdapter mRecyclerViewAdapter;

    protected ErrorLayout mErrorLayout;
    protected LinearLayout emptyLayout;

    protected LinearLayout mDynamicHeaderView;
    protected LinearLayout mDynamicFooterView;

    protected ListBaseAdapter<T> mListAdapter;
    protected Button toTopBtn;

    /**
     * Passed to refreshComplete when a load finishes.
     */
    protected final int REQUEST_COUNT = 10;

    /**
     * Makes onRefreshView ignore pulls while a request is outstanding.
     */
    protected boolean isRequestInProcess = false;
    protected boolean mIsStart = false;
    /**
     * Holds the stream of the latest request, reassigned by every requestData call.
     */
    Flowable<D> mFlowable;

    @Override
    public void onPause() {
        // Glide loads are held while the fragment is paused and resumed again in onResume.
        Glide.with(getActivity()).pauseRequests();
        super.onPause();
    }

    @Override
    public void onResume() {
        Glide.with(getActivity()).resumeRequests();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initView(final View view) {

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mErrorLayout = view.findViewById(R.id.error_layout);
        mRootView = view.findViewById(R.id.root_view);

        mDynamicHeaderView = view.findViewById(R.id.dynamic_header_view);
        mDynamicFooterView = view.findViewById(R.id.dynamic_footer_view);
        toTopBtn = view.findViewById(R.id.top_btn);
        emptyLayout = view.findViewById(R.id.empty_layout);

        initOwnView(view);

        // When an adapter is already set, it is reused and no request is made. Otherwise a new
        // adapter is built, and the first page is requested only if requestDataIfViewCreated
        // allows it.
        if (mListAdapter != null) {
            mErrorLayout.setErrorType(4);
        } else {
            mListAdapter = getListAdapter();
            if (requestDataIfViewCreated()) {
                mErrorLayout.setErrorType(2);
                requestData();
            } else {
                mErrorLayout.setErrorType(4);
            }
        }

        // LRecyclerViewAdapter wraps the subclass adapter, so header and footer views can be added
        // around its rows.
        mRecyclerViewAdapter = new LRecyclerViewAdapter(mListAdapter);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        initLayoutManager();
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshView();
            }
        });
        // Load-more only requests while mCurrentPage is below totalPage. For example, with
        // totalPage 3, pages 2 and 3 are fetched, and the next pull at mCurrentPage 3 marks no
        // more. With totalPage 0, the first load-more already marks no more.
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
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
                if (mRecyclerViewAdapter.getHeaderViewsCount() > 0) {
                    // With a header, the button is hidden until the scroll passes the header's
                    // height. For example, a 200 px header and distanceY 150 keep it hidden.
                    if (distanceY == 0 || distanceY < mRecyclerViewAdapter.getHeaderView().getHeight()) {
                        toTopBtn.setVisibility(View.GONE);
                    }
                } else {
                    if (distanceY == 0) {
                        toTopBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(int state) {
                // Pause image loading while the list is moving
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Returns early when there is no activity or it is finishing, and Glide is
                        // only called on the main thread.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (Util.isOnMainThread()) {
                            Glide.with(getContext()).resumeRequests();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (Util.isOnMainThread()) {
                            Glide.with(getContext()).pauseRequests();
                        }
                }
            }

        });

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the error layout restarts at page 1, because requestData
                // increments this 0 before sending.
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

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        // The inflated empty layout fills emptyLayout, which then replaces R.id.empty_view as the
        // recycler's empty view.
        View v = mInflater.inflate(getEmptyLayoutId(), null);
        emptyLayout.addView(v, params);
        mRecyclerView.setEmptyView(emptyLayout);

        // Runs on every view creation, whatever isHaveBanner returns. onRefreshView calls it only
        // when isHaveBanner is true.
        refreshBanner();
    }

    private void animate(View view, int anim) {
        if (anim != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), anim));
        }
    }


    /**
     * Hook run just before a pull-to-refresh request; it does nothing by default.
     */
    protected void setSwipeRefreshLoadingState() {

    }

    protected void setSwipeRefreshLoadedState() {
        // Skips the call when initView has not yet bound the recycler.
        if (mRecyclerView != null) {
            mRecyclerView.refreshComplete(REQUEST_COUNT);
        }
    }

    /**
     * Reached from onComplete, from executeOnLoadDataError, and from requestData when no Flowable
     * is returned. Each of these ends the current load and lets refresh run again.
     */
    protected void executeOnLoadFinish() {
        setSwipeRefreshLoadedState();
        isRequestInProcess = false;
        mIsStart = false;
    }

    protected void requestData() {
        // The counter moves before the request is built, so sendRequestData can read the page it
        // should fetch, for example 2 on the first load-more.
        mCurrentPage++;
        mFlowable = sendRequestData();
        if (mFlowable != null) {
            // Set before subscribing; only executeOnLoadFinish clears it.
            isRequestInProcess = true;
            toSubscribe(mFlowable);
        } else {
            // With the default sendRequestData returning null, the page counter has still
            // advanced, and the refresh indicator is simply stopped.
            executeOnLoadFinish();
        }
    }

    private void toSubscribe(Flowable<D> flowable) {
        // onTerminateDetach drops the links to the subscriber once the stream ends. The map turns
        // each response into a plain row list.
        flowable.onTerminateDetach().map(new Function<D, List<T>>() {
            @Override
            public List<T> apply(D baseEntity) throws Exception {
                // The total page count is only taken from the first page's response
                if (baseEntity instanceof CommonListResponse) {
                    CommonListResponse response = (CommonListResponse) baseEntity;
                    // An expired token posts ForcedOffLineEvent. The null returned here makes
                    // RxJava 2's map signal an error, so onError runs rather than onNext.
                    if (response.isTokenExpired()) {
                        EventBus.getDefault().post(new ForcedOffLineEvent());
                        return null;
                    }
                    if (mCurrentPage < 2) {
                        totalPage = response.data.totalPage;
                    }
                    return response.data.list;
                } else if (baseEntity instanceof PhpListResponse) {
                    PhpListResponse response = (PhpListResponse) baseEntity;
                    if (response.isTokenExpired()) {
                        EventBus.getDefault().post(new ForcedOffLineEvent());
                        return null;
                    }
                    if (mCurrentPage < 2) {
                        totalPage = response.data.pageCount;
                    }
                    return response.data.list;
                } else if (baseEntity instanceof PhpListTempResponse) {
                    PhpListTempResponse response = (PhpListTempResponse) baseEntity;
                    if (response.isTokenExpired()) {
                        EventBus.getDefault().post(new ForcedOffLineEvent());
                        return null;
                    }
                    if (mCurrentPage < 2) {
                        totalPage = response.result.pages;
                    }
                    return response.result.list;
                } else if (baseEntity instanceof HomeListResponse) {
                    // This type has no token check and sets no totalPage, so load-more after it
                    // stops at once.
                    return ((HomeListResponse) baseEntity).data;
                } else {
                    // An unrecognised response type also yields null, and so it ends in onError.
                    return null;
                }
            }
        }).compose(new RxHelper<List<T>>().io_main_fragment(this)).subscribe(new DefaultSubscriber<List<T>>() {
            @Override
            public void onNext(List<T> data) {
                // On success, onNext hands the rows over and onComplete then clears the in-process
                // state. On failure, executeOnLoadDataError clears that state itself.
                executeOnLoadDataSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                executeOnLoadDataError(null);
            }

            @Override
            public void onComplete() {
                executeOnLoadFinish();
            }
        });
    }

    protected void onRefreshView() {
        // A pull that arrives while a request is outstanding is dropped, so two responses cannot
        // race over mCurrentPage.
        if (isRequestInProcess) return;
        setSwipeRefreshLoadingState();
        // Resetting to 0 makes the coming request page 1, which replaces the list rather than
        // appending to it.
        mCurrentPage = 0;
        requestData();
        if (isHaveBanner()) {
            refreshBanner();
        }
    }


    protected void executeOnLoadDataSuccess(List<T> data) {
        // A null row list is treated as an empty page, so the adapter calls below never get null.
        if (data == null) {
            data = new ArrayList<>();
        }
        mErrorLayout.setErrorType(4);
        // Page 1 replaces everything, for example after a refresh. Later pages append to the rows
        // already shown.
        if (mCurrentPage == 1) {
            mListAdapter.setDataList(data);
        } else {
            mListAdapter.addAll(data);
        }

        // States are tried in order when no rows remain: empty view, then no-data view, then
        // banner, and finally error type 1. The first override that returns true wins.
        if (mListAdapter.getItemCount() == 0) {
            if (isShowEmptyView()) {
                mErrorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (isShowNoDataView()) {
                mErrorLayout.setErrorImageResId(getEmptyResId());
                mErrorLayout.setNoDataContent(getNoDataTip());
                mErrorLayout.setErrorType(3);
            } else if (isHaveBanner()) {
                mErrorLayout.setErrorType(4);
                emptyLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mErrorLayout.setErrorType(1);
            }
        }
    }

    protected void executeOnLoadDataError(String error) {
        // The load is marked finished first, so the user can pull to refresh again while the error
        // state is shown.
        executeOnLoadFinish();
        // A failed first page decides which placeholder to show. A failed later page keeps the
        // rows already shown.
        if (mCurrentPage == 1) {
            // For lists that need a user, being logged out shows type 6 with the tip, and being
            // logged in but offline shows type 1. Being online with no rows falls through to the
            // same empty-state order as success.
            if (needUserInfo()) {
                if (AppApplication.getInstance().isLogin()) {
                    if (NetUtil.isNetConnected(AppApplication.getInstance().getApplicationContext())) {
                        if (mListAdapter.getItemCount() == 0) {
                            if (isShowEmptyView()) {
                                mErrorLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                if (isShowNoDataView()) {
                                    mErrorLayout.setErrorImageResId(getEmptyResId());
                                    mErrorLayout.setNoDataContent(getNoDataTip());
                                    mErrorLayout.setErrorType(3);
                                } else if (isHaveBanner()) {
                                    mErrorLayout.setErrorType(4);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    mErrorLayout.setErrorType(1);
                                }
                            }
                        }
                    } else {
                        mErrorLayout.setErrorType(1);
                    }
                } else {
                    mErrorLayout.setNoDataContent(getNoDataTip());
                    mErrorLayout.setErrorType(6);
                }
            } else if (mListAdapter.getItemCount() == 0) {
                if (isShowEmptyView()) {
                    mErrorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    if (isShowNoDataView()) {
                        mErrorLayout.setErrorImageResId(getEmptyResId());
                        mErrorLayout.setNoDataContent(getNoDataTip());
                        mErrorLayout.setErrorType(3);
                    } else if (isHaveBanner()) {
                        mErrorLayout.setErrorType(4);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        mErrorLayout.setErrorType(1);
                    }
                }
            }
        } else {
            // Stepping back lets the retry fetch the same page. For example, a failed page 3 sets
            // this to 2, and reload's requestData asks for 3 again.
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

    /**
     * EventBus delivers user changes on the main thread, and the list is only refreshed while
     * isVisible is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onUserChangedEvent(UserInfoEvent event) {
        if (isVisible) {
            onRefreshView();
        }
    }

    protected void initOwnView(View view) {
    }

    protected abstract void initLayoutManager();

    protected abstract ListBaseAdapter<T> getListAdapter();

    /**
     * Subclasses override this to return the request for mCurrentPage. Returning null ends the
     * load without a request.
     */
    protected Flowable<D> sendRequestData() {
        return null;
    }

    protected int getPageSize() {
        return 15;
    }

    protected int getTotalPage(byte[] data) {
        return 100;
    }

    protected int getEmptyLayoutId() {
        return R.layout.view_empty_layout;
    }

    protected int getEmptyResId() {
        return R.mipmap.ic_empty_order;
    }

    protected boolean isShowNoDataView() {
        return true;
    }


    /**
     * When false, initView shows error type 4 and waits for a refresh or retry to load data.
     */
    protected boolean requestDataIfViewCreated() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_pull_refresh_recyclerview;
    }

    /**
     * When true, a failed first page also checks login and network state before picking a
     * placeholder.
     */
    protected boolean needUserInfo() {
        return false;
    }

    protected void refreshBanner() {

    }

    /**
     * When true, an empty result shows the recycler, so a banner can stay visible, and
     * pull-to-refresh also calls refreshBanner.
     */
    protected boolean isHaveBanner() {
        return false;
    }

    protected String getNoDataTip() {
        return "";
    }

    /**
     * Takes precedence over the no-data view when the list is empty.
     */
    protected boolean isShowEmptyView() {
        return false;
    }
}
