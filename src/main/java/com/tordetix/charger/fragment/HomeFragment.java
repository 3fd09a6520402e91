/*
 * Shows the home screen: a list of nearby charging sites under a header that holds four
 * quick-action tiles and an auto-playing image banner. The base list fragment drives loading.
 * sendRequestData supplies the site query, refreshBanner fetches banner items, and initBanner
 * wires up autoplay and click routing. Whenever the user is logged in, initData, onResume and
 * user-change events each run checkOrder. The scan tile starts CaptureActivity2, and
 * onActivityResult routes the outcome by the application's current charging entity or by the
 * scanned code. Location events from the event bus trigger a list refresh one second later.
 */
package com.tordetix.charger.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.LogUtils;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.stay4it.banner.Banner;
import com.stay4it.banner.Transformer;
import com.stay4it.banner.listener.OnBannerListener;
import com.stay4it.banner.loader.ImageLoader;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseFragmentActivity;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.ChargeHelper;
import com.tordetix.charger.engine.adapter.ChargerAdapter;
import com.tordetix.charger.entity.ChargerEntity;
import com.tordetix.charger.entity.HomeBanner;
import com.tordetix.charger.entity.HomeListResponse;
import com.tordetix.charger.ui.CaptureActivity2;
import com.tordetix.charger.ui.ChargeStartActivity;
import com.tordetix.charger.ui.ChargeStatementActivity;
import com.tordetix.charger.ui.LoginActivity;
import com.tordetix.charger.ui.UserOrderListActivity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.RentResponse;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserAuthEntity;
import com.tordetix.common.event.UserAuthStateEvent;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.common.util.Logger;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.map.LocationEvent;
import com.tordetix.map.MapUtils;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.PreferencesUtils;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: home fragment
 */

public class HomeFragment extends BaseListFragment<ChargerEntity, HomeListResponse<ChargerEntity>> implements View.OnClickListener {
    /**
     * Set from the inflated header in initView and then used by initBanner and onDestroyView; the
     * null check in onDestroyView covers a view that was never built.
     */
    private Banner banner;

    @Override
    protected ListBaseAdapter<ChargerEntity> getListAdapter() {
        // A new ChargerAdapter is built on each call and bound to the hosting activity.
        return new ChargerAdapter(getActivity());
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected boolean needUserInfo() {
        // Returns false, so this list does not declare that it needs user info; the site query
        // still passes whatever token AppApplication currently holds, logged in or not.
        return false;
    }

    @Override
    public void initView(View mView) {
        super.initView(mView);
        // sendRequestData never passes a page number, so one request returns the whole list and
        // paging has nothing to load.
        mRecyclerView.setLoadMoreEnabled(false);
        // Inflated with no parent and added as a header of the wrapping adapter, so the tiles and
        // banner scroll together with the site rows.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_header, null);
        mRecyclerViewAdapter.addHeaderView(headerView);
        // Tiles 0 and 1 go through onClick, which sends logged-out users to login first; tiles 2
        // and 3 open their web pages with no login check.
        findView(headerView, R.id.quick_view_0).setOnClickListener(this);
        findView(headerView, R.id.quick_view_1).setOnClickListener(this);
        // Opens the common-questions page in LocalWebActivity, passing the title and URL through
        // the "title" and "url" bundle keys.
        findView(headerView, R.id.quick_view_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.title_common_questions));
                bundle.putString("url", Constants.URL_COMMON_PROBLEM);
                gotoActivity(LocalWebActivity.class, false, bundle);
            }
        });
        // Same pattern as tile 2, for the repair/install page.
        findView(headerView, R.id.quick_view_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.label_Repair_install));
                bundle.putString("url", Constants.URL_REPORT_INSTALL);
                gotoActivity(LocalWebActivity.class, false, bundle);
            }
        });
        // This must run before initBanner, because initBanner dereferences the field without a
        // null check.
        banner = (Banner) headerView.findViewById(R.id.banner);

        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.default_divider_height)
                .setColorResource(R.color.divider_color)
                .build();
        // Adds a divider between rows, using the height and colour taken from resources.
        mRecyclerView.addItemDecoration(divider);
    }

    @Override
    public void initData() {
        // Checks for a charging order on first load; when logged out, checkOrder only logs and
        // returns.
        checkOrder();
        String token = AppApplication.getInstance().getRentToken();
        // The flag is read with a default of false, so a device that never stored it behaves as
        // "not merged".
        boolean hasLoginMerge = PreferencesUtils.getBoolean(getContext(), "preferences_login_merge", false);
        // The session is forced out only when all three conditions hold. For example, logged in
        // with an empty rent token and the merge flag unset triggers logout plus login; the same
        // state with the flag true leaves the session alone.
        if (AppApplication.getInstance().isLogin() && TextUtils.isEmpty(token) && !hasLoginMerge) {
            AppApplication.getInstance().logout();
            gotoActivity(LoginActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again every time the fragment resumes, so returning from the scan or charge screens
        // re-checks the order state.
        checkOrder();
    }

    @Override
    protected Flowable<HomeListResponse<ChargerEntity>> sendRequestData() {
        // Sends the token, the device longitude and latitude from MapUtils, and a fixed 1000.0 as
        // the last argument; no page number is included.
        return APIWrapper.getAPIService().screeningSite(AppApplication.getInstance().getToken(),
                MapUtils.myLongitude(getContext()),
                MapUtils.myLatitude(getContext()),
                1000.0);
    }

    @Override
    protected void refreshBanner() {
        super.refreshBanner();
        // The request is composed with RxHelper bound to this fragment, and the subscriber is tied
        // to the activity.
        APIWrapper.getAPIService().getBannerList()
                .compose(new RxHelper<Response<List<HomeBanner>>>().io_main_fragment(this))
                .subscribe(new RxSubscriber<Response<List<HomeBanner>>>(getActivity()) {
                    @Override
                    public void _onNext(Response<List<HomeBanner>> response) {
                        // Only a successful response rebuilds the banner; any other response, and
                        // any error (whose handler is empty), leaves the banner as it was.
                        if (response.isSuccess()) {
                            List<HomeBanner> bannerImages = response.data;
                            initBanner(bannerImages);
                        }
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                });
    }

    @Override
    protected boolean isHaveBanner() {
        // Returns true, marking this list as having a banner; refreshBanner is the override that
        // fills it.
        return true;
    }

    @Override
    protected String getNoDataTip() {
        // The tip is left blank because the no-data and empty views are both switched off below.
        return "";
    }

    @Override
    protected boolean isShowNoDataView() {
        return false;
    }

    /**
     * Configures a 5000 ms page delay, the depth-page transition, and a loader that unpacks
     * HomeBanner items. The click listener indexes the same final list that was given to
     * setImages, so a click position maps directly to the item shown.
     */
    private void initBanner(final List<HomeBanner> bannerImages) {
        banner.setDelayTime(5000);
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setImages(bannerImages);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // The cast holds because setImages was given HomeBanner objects. This local
                // variable shadows the banner field only inside this method.
                HomeBanner banner = (HomeBanner) path;
                ImageLoaderUtil.getInstance().loadImage(banner.imageUrl, R.drawable.ic_product_default, imageView);
            }
        });
        // Autoplay starts here; the click listener is attached right after, within the same call.
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                HomeBanner homeBanner = bannerImages.get(position);
                // Type 0 opens pageUrl in the in-app web page, type 1 opens BaseFragmentActivity
                // with the activityId extra and display type 4, and any other type does nothing.
                if (homeBanner.type == 0) {
                    // Only absolute web URLs are opened; "https" also passes the prefix check. An
                    // empty or relative pageUrl, such as "/promo", is ignored.
                    if (!TextUtils.isEmpty(homeBanner.pageUrl) && homeBanner.pageUrl.startsWith("http")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", homeBanner.pageUrl);
                        bundle.putString("title", "活动详情");
                        gotoActivity(LocalWebActivity.class, false, bundle);
                    }
                } else if (homeBanner.type == 1) {
                    Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
                    intent.putExtra("title", "活动详情");
                    intent.putExtra("activity_id", homeBanner.activityId);
                    intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", 4);
                    getActivity().startActivity(intent);
                }


            }
        });
    }

    @Override
    protected boolean isShowEmptyView() {
        return false;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (banner != null) {
            // Stops the banner's autoplay once the view is torn down, so it no longer keeps paging
            // a detached view.
            banner.stopAutoPlay();
        }
    }

    @Override
    public void onClick(View v) {
        // Only tiles 0 and 1 use this listener; logged-out users are sent to login before any tile
        // action runs.
        if (!AppApplication.getInstance().isLogin()) {
            gotoActivity(LoginActivity.class);
            return;
        }
        int id = v.getId();
        if (id == R.id.quick_view_0) {
            Intent i = new Intent(getActivity(), CaptureActivity2.class);
            // Starts the scan with request code 1; the outcome is handled in onActivityResult.
            startActivityForResult(i, 1);
            return;
        }
        if (id == R.id.quick_view_1) {
            gotoActivity(UserOrderListActivity.class);
            return;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationUpdateEvent(LocationEvent event) {
        LogUtils.e("收到定位信息");
        // The handler is created on the main thread because the subscription uses ThreadMode.MAIN;
        // the list refreshes 1000 ms after the location event arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshView();
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any dialog still showing is dismissed first, whatever the result code.
        DialogHelper.getInstance().dismissDialog();
        // Results other than RESULT_OK, such as a cancelled scan, stop here after the dialog is
        // dismissed.
        if (resultCode == getActivity().RESULT_OK) {
            //处理扫描结果
            if (AppApplication.getChargingEntity() != null) {
                // While the application holds a charging entity, the scanned code is ignored.
                // Status 90 opens ChargeStartActivity with the start flag set to true, status 91
                // opens the statement for that order number, and any other status does nothing.
                if (AppApplication.getChargingEntity().getOrderStatus() == 90) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra2_charger_start_bool", true);
                    gotoActivity(ChargeStartActivity.class, bundle);
                } else if (AppApplication.getChargingEntity().getOrderStatus() == 91) {
                    Intent intent = new Intent(getActivity(), ChargeStatementActivity.class);
                    intent.putExtra("extra2_charger_statement_order", AppApplication.getChargingEntity().getOrderNo());
                    startActivity(intent);
                }
            } else {
                // With no charging entity, the scan screen's "result" string and "isOwn" flag
                // decide the action: isOwn true goes to ownChargerAction, and false goes to
                // getInfoByCode with a null second argument.
                Bundle b = data.getExtras();
                String result = b.getString("result");
                boolean isOwn = b.getBoolean("isOwn");
                if (isOwn) {
                    new ChargeHelper().ownChargerAction(result, getActivity());
                } else {
                    new ChargeHelper().getInfoByCode(result, null, getActivity());
                }
            }
        }
    }

    /**
     * Gate shared by initData, onResume and user-change events; logged-out calls only log, and the
     * order check runs only with a login.
     */
    private void checkOrder() {
        if (!AppApplication.getInstance().isLogin()) {
            Logger.gLog().e("checkOrder not login");
            return;
        }
        new ChargeHelper().checkChargeOrder();
    }

    private void checkAuthStatus() {
        if (!AppApplication.getInstance().isLogin()) {
            Logger.gLog().e("checkAuthStatus not login");
            return;
        }
        String pushId = JPushInterface.getRegistrationID(getActivity());
        ApiUtil.setParam("pushId", pushId);
        ApiUtil.setParam("platform", "android");
        ApiUtil.setParam("versionCode", "90");
        ApiUtil.setParam("versionName", "2.2.0");
        ApiUtil.setParam("serial", Build.SERIAL);
        String connet = ApiUtil.signHttpParams();

        String userId = ApiUtil.getUserId();
        APIWrapper.getAPIService().getRentUserInfo(userId, pushId, connet, ApiUtil.getTimeStamp())
                .subscribeOn(Schedulers.io())
                .compose(new RxHelper<RentResponse<UserAuthEntity>>().io_main_fragment(this))
                .subscribe(new RxSubscriber<RentResponse<UserAuthEntity>>(getActivity()) {
                    @Override
                    public void _onNext(RentResponse<UserAuthEntity> response) {
                        if (response.isSuccess()) {
                            AppApplication.getInstance().setRentUserAuth(response.data);
                            EventBus.getDefault().post(new UserAuthStateEvent());
                        }
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                });
    }

    /**
     * When user info changes, for example after logging in, the charging order is checked again
     * for the new session.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChangedEvent(UserInfoEvent event) {
        checkOrder();
    }
}
