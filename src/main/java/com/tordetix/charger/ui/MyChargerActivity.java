/*
 * Lists the user's own chargers as swipeable pages, one ChargerParentFragment per charger, and
 * polls the same list after a charging order changes. getList does a single load through the
 * shared RxHelper transformer and selects the page whose terminal code came in the launch intent.
 * resfushData starts a repeating request that rebuilds every page and posts each charger on the
 * EventBus. The polling state is shared through mCount, mCanRefreshData, mLoadingType, mDisposable
 * and progressDlg: an order event resets it, and back, pause, a cancel event or a dismissal of the
 * progress dialog ends the loop.
 */
package com.tordetix.charger.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.engine.adapter.MyFragmentPagerAdapter;
import com.tordetix.charger.entity.CommentListResponse;
import com.tordetix.charger.entity.OwnChargerEntity;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.charger.event.CancelPullDataEvent;
import com.tordetix.charger.event.ChargerOrderEvent;
import com.tordetix.charger.fragment.ChargerParentFragment;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class MyChargerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds one page per charger; it is hidden and swapped for mEmptyView when the list comes back
     * empty.
     */
    private ViewPager mViewPager;

    private View mEmptyView;

    /**
     * Page fragments handed to the adapter at creation; both loaders clear and refill this list
     * and then call notifyDataSetChanged.
     */
    private ArrayList<Fragment> mFragments = null;
    private MyFragmentPagerAdapter mAdapter;

    /**
     * The running poll chain, kept so that a new order event, an empty result, the stop check or
     * onPause can dispose it.
     */
    private Disposable mDisposable;

    //  已轮询次数
    private int mCount;

    //  轮询时间间隔
    private static final int TIME_EVERY_SECONDS = 4;
    //  轮询总时长(秒)
    private static final int TIME_TOTAL_SECONDS = 20 * TIME_EVERY_SECONDS;

    //  为true时停止轮询
    private boolean mCanRefreshData;

    /**
     * Terminal code from the launch intent, used to choose the first page shown; set to null once
     * applied, so later reloads through getList select page 0.
     */
    private String mCode;

    /**
     * Type of the last ChargerOrderEvent, 0 until one arrives; it picks the dialog message in
     * showProgress and enables the stop-charging warning from the second poll on.
     */
    private int mLoadingType = 0;

    /**
     * Created lazily by showProgress and set back to null after every dismissal here, so the next
     * showProgress builds a fresh dialog with the dismiss listener attached.
     */
    private ProgressDialog progressDlg;

    @Override
    public void initView() {
        mViewPager = (ViewPager) findView(R.id.mViewPager);
        mEmptyView = findView(R.id.mEmptyView);
        mTitleBar.getRightImageView().setVisibility(View.VISIBLE);
        mTitleBar.getRightImageView().setImageResource(R.mipmap.ic_add);
        mTitleBar.getRightImageView().setClickable(true);
        // May be null when the launching intent carries no such extra; the TextUtils.isEmpty check
        // in getList covers that case.
        mCode = getIntent().getStringExtra("extra2_my_charger");
    }

    @Override
    public void onRightClick() {
        gotoActivity(AddChargerActivity.class);
    }

    @Override
    public void initData() {
        mFragments = new ArrayList<>();
        // The list passed here is the same object that both loaders later clear and fill.
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments, null);
        mViewPager.setAdapter(mAdapter);
        // The first load shows the loading dialog; the AddSuccessEvent reload passes false and
        // loads silently.
        getList(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_charger;
    }

    /**
     * 501-开始充电 502-停止充电 503-预定成功
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerOrderChanged(ChargerOrderEvent event) {
        Logger.gLog().e(event.mType);
        // The stop flag and the counter must be cleared before starting, or a flag left true by an
        // earlier dismissal would cut repeatWhen off after one response, and a counter already at
        // 20 would stop the loop at the first check.
        mCanRefreshData = false;
        mCount = 0;
        // Stored before resfushData so that showProgress, which runs when the request is
        // subscribed, picks the message for this type.
        mLoadingType = event.mType;
        // The event type also controls the dialog: type 504 polls without showing the progress
        // dialog.
        resfushData(event.mType);
        Logger.gLog().e("resfushData--------");
    }

    /**
     * Sets the stop flag only; the loop ends at the check that follows the next response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerOrderChanged(CancelPullDataEvent event) {
        Logger.gLog().e("cancel pull data");
        mCanRefreshData = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReload(AddSuccessEvent event) {
        Logger.gLog().e("reload--------");
        // Reloads without the loading dialog and reselects the page from mCode if it is still set.
        getList(false);
    }

    @Override
    public void onClick(View v) {

    }

    private void getList(boolean isShowDialog) {
        // One-shot load through the shared RxHelper transformer, passing the loading text and
        // whether to show a dialog; results arrive in _onNext or _onError.
        APIWrapper.getHTTPAPIService().getOwnChargerList(AppApplication.getInstance().getToken())
                .compose(new RxHelper<>(getText(R.string.loading)).io_main(this, isShowDialog))
                .subscribe(new RxSubscriber<CommentListResponse<OwnChargerEntity>>(this) {

                    @Override
                    public void _onNext(CommentListResponse<OwnChargerEntity> response) {
                        // A failed response keeps the current pages and only shows the server
                        // message.
                        if (response.isSuccess()) {
                            if (response.data.list != null && response.data.list.size() > 0) {
                                mEmptyView.setVisibility(View.GONE);
                                mViewPager.setVisibility(View.VISIBLE);
                                // Pages are rebuilt from scratch on every successful load.
                                mFragments.clear();
                                mAdapter.notifyDataSetChanged();
                                int index = 0;
                                for (int i = 0, len = response.data.list.size(); i < len; ++i) {
                                    OwnChargerEntity entity = response.data.list.get(i);
                                    mFragments.add(ChargerParentFragment.getInstance(entity));
                                    // Every charger gets a page; the one matching terminalCode is
                                    // selected. With no match, index stays 0.
                                    if (!TextUtils.isEmpty(mCode) && entity.terminalCode.equals(mCode)) {
                                        index = i;
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                Logger.gLog().e("index" + index);

                                mAdapter.notifyDataSetChanged();

                                // Guards setCurrentItem against an index past the adapter's page
                                // count; for example, with three chargers and a match at i = 2, 3
                                // - 1 >= 2 holds and page 2 is shown.
                                if (mAdapter.getCount() - 1 >= index) {
                                    mViewPager.setCurrentItem(index);
                                    mAdapter.notifyDataSetChanged();
                                    // Cleared only when the selection was applied, so a later
                                    // reload does not jump back to this charger.
                                    mCode = null;
                                }
                            } else {
                                // An empty or missing list swaps the pager for the empty view.
                                mViewPager.setVisibility(View.GONE);
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtil.show(MyChargerActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(MyChargerActivity.this, msg);
                    }
                });
    }

    /**
     * The int parameter carries the order event type. Cancels any previous poll, then fetches the
     * list and repeats it after each completion, until 20 responses, a seen stop flag or an empty
     * list ends it.
     */
    private void resfushData(final int isShowDialog) {
        // Disposing first keeps only one poll loop alive when order events arrive back to back.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // The second subscribeOn moves the doOnSubscribe callback onto the main thread so
        // showProgress can build the dialog, while the request itself stays on the io scheduler
        // set by the first subscribeOn.
        mDisposable = APIWrapper.getHTTPAPIService()
                .getOwnChargerList(AppApplication.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Runs on every resubscription, so each poll cycle shows the dialog again
                        // unless it is already showing; type 504 skips it.
                        if (isShowDialog != 504)
                            showProgress();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Object> objectFlowable) throws Exception {
                        // This flag is read once, when the chain is subscribed: if it is already
                        // true, take(0) cuts off the completions and the request runs only once.
                        // Later changes are acted on by the check after each response.
                        if (mCanRefreshData) {
                            return objectFlowable.take(0L);
                        }
                        // Each completion is delayed by TIME_EVERY_SECONDS before resubscribing,
                        // giving one poll every 4 seconds plus the request time.
                        return objectFlowable.delay(TIME_EVERY_SECONDS, TimeUnit.SECONDS);
                    }
                })
                .subscribe(new Consumer<CommentListResponse<OwnChargerEntity>>() {
                    @Override
                    public void accept(CommentListResponse<OwnChargerEntity> response) throws Exception {
                        Logger.gLog().e("" + mCount);
                        // Counts every response since the last order event, whether it succeeded
                        // or not.
                        ++mCount;
                        // For a stop order, the dialog message switches to a longer-wait warning
                        // from the second response on.
                        if (mLoadingType == 502 && mCount >= 2) {
                            if (progressDlg != null)
                                progressDlg.setMessage(getString(R.string.warringTextStopStatement));
                        }
                        if (response.isSuccess()) {
                            // Each successful response rebuilds every page and posts each
                            // OwnChargerEntity on the default EventBus for its subscribers.
                            mFragments.clear();
                            mAdapter.notifyDataSetChanged();
                            if (response.data.list != null && response.data.list.size() > 0) {
                                mEmptyView.setVisibility(View.GONE);
                                mViewPager.setVisibility(View.VISIBLE);
                                for (OwnChargerEntity entity : response.data.list) {
                                    EventBus.getDefault().post(entity);
                                    mFragments.add(ChargerParentFragment.getInstance(entity));
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty list ends the poll, since there is no charger left to
                                // watch.
                                mDisposable.dispose();
                                if (progressDlg != null) {
                                    progressDlg.dismiss();
                                    progressDlg = null;
                                }
                                mEmptyView.setVisibility(View.VISIBLE);
                                mViewPager.setVisibility(View.GONE);
                            }
                        }
                        // Stop check after each response: 20 responses at 4-second spacing span
                        // about 80 seconds, the TIME_TOTAL_SECONDS value; a set stop flag ends it
                        // earlier.
                        if (mCount >= 20 || mCanRefreshData) {

                            Observable.error(new Exception("stop"));
                            // Dismissing the dialog also fires its listener, which sets
                            // mCanRefreshData to true.
                            if (progressDlg != null) {
                                progressDlg.dismiss();
                                progressDlg = null;
                            }
                            // Disposing here ends the repeat loop; the completion action below
                            // does nothing.
                            mDisposable.dispose();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.gLog().e(throwable.getMessage());
                        // An error terminates the chain, so only the dialog is left to close.
                        if (progressDlg != null) {
                            progressDlg.dismiss();
                            progressDlg = null;
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });

    }

    /**
     * Shows a spinner whose message follows mLoadingType; it can be cancelled with back but not by
     * touching outside.
     */
    private void showProgress() {
        if (progressDlg == null) {
            progressDlg = new ProgressDialog(this);
            progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDlg.setIndeterminate(false);
            progressDlg.setCancelable(true);
            progressDlg.setCanceledOnTouchOutside(false);
            progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismissal of any kind, by the user or by the code in this class, counts as
                    // a stop request for the running poll.
                    mCanRefreshData = true;
                    Observable.error(new Exception("stop"));
                }
            });
        }
        // Type 501 is start charging, 502 is stop charging and 503 is booking done; any other
        // value, including the initial 0, shows the generic fetching message.
        switch (mLoadingType) {
            case 501: {
                progressDlg.setMessage(getString(R.string.warringTextAppStart));
                break;
            }
            case 502: {
                progressDlg.setMessage(getString(R.string.warringTextStopCharge));
                break;
            }
            case 503: {
                progressDlg.setMessage(getString(R.string.label_order_success));
                break;
            }
            default: {
                progressDlg.setMessage(getString(R.string.label_getting_data));
                break;
            }
        }
        // Avoids calling show again on a dialog that an earlier repeat cycle already displayed.
        if (!progressDlg.isShowing()) {
            progressDlg.show();
        }
    }


    @Override
    public void onBackPressed() {
        // The flag is set before the dialog is dismissed and the activity closes, so a poll still
        // in flight stops at its next check.
        mCanRefreshData = true;
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
            progressDlg = null;
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any dialog the DialogHelper singleton holds, then disposes the poll and closes
        // the progress dialog, so polling does not continue while the screen is paused; only a new
        // order event starts it again.
        DialogHelper.getInstance().dismissDialog();
        if (mDisposable != null)
            mDisposable.dispose();
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialogHelper.getInstance().dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.getInstance().dismissDialog();
        // Unregisters from the default EventBus so that no further events reach this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        mCanRefreshData = true;
    }
}
