/*
 * A map screen fragment that loads charging stations near a position, turns each one into a marker
 * option, and routes the user to scanning, code entry, search or an ongoing charge order.
 * Positions come from location, city-change and search-tip events. Each source leads through
 * getChargerList and filterChargerList to doGetData, which adds entries to markerOptionsList and
 * then messages the handler. The order banner and the scan flows both read the charging entity
 * cached in AppApplication. That entity's order status decides whether the banner is shown and
 * which order screen opens. The @Subscribe methods are EventBus callbacks that run on the main
 * thread.
 */
package com.tordetix.charger.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.components.LocationService;
import com.tordetix.charger.engine.ChargeHelper;
import com.tordetix.charger.engine.SearchAdapter;
import com.tordetix.charger.engine.cluster.MarkerOptionsExtern;
import com.tordetix.charger.entity.ChargerEntity;
import com.tordetix.charger.entity.event.FilterEvent;
import com.tordetix.charger.event.AmapHttpEvent;
import com.tordetix.charger.event.ChargerChangeEvent;
import com.tordetix.charger.event.ScanChargeEvent;
import com.tordetix.charger.event.UpdateOrderEvent;
import com.tordetix.charger.ui.CaptureActivity2;
import com.tordetix.charger.ui.ChargeStartActivity;
import com.tordetix.charger.ui.ChargeStatementActivity;
import com.tordetix.charger.ui.ChargerCodeActivity;
import com.tordetix.charger.ui.ChargerFilterActivity;
import com.tordetix.charger.ui.CityListActivity;
import com.tordetix.charger.ui.LoginActivity;
import com.tordetix.charger.ui.dialog.ChargerInfoDialog;
import com.tordetix.charger.utils.TopSnackbarFactory;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseFragment;
import com.tordetix.common.bean.Response;
import com.tordetix.common.event.CityChangeEvent;
import com.tordetix.common.event.ForcedOffLineEvent;
import com.tordetix.common.util.Logger;
import com.tordetix.common.util.ObjectAnimatorHelper;
import com.tordetix.map.LocationEvent;
import com.tordetix.map.MapUtils;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DefaultSubscriber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment registers itself as the listener for its own views, for input-tip queries and for
 * map and geocode callbacks, so all of these land in the methods below.
 */
public class AMapNoneFragment extends BaseFragment implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, TextWatcher, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener{
    private AppCompatImageView mLocationBtn;
    /**
     * The last marker the user tapped. onChargerChange later resets its icon from the
     * ChargerEntity attached to it.
     */
    private Marker mClickedMarker;
    private TextView mCityNameLabel;
    private AutoCompleteTextView mSearchEdit;
    private SearchAdapter mSearchAdapter;
    private TextView mFilterBtn;
    /**
     * Starts empty and is replaced in initData with the application's city. It is used as the city
     * scope of every input-tip query.
     */
    private String mCurrentCity = "";

    private LatLng mCurrentLocal;
    private float mCurrentZoomLevel;

    /**
     * Created in initData, so it is null before initData runs. onDestroyView checks for that case.
     */
    private Handler mHandler;

    /**
     * Set to true once a marker carrying a ChargerEntity is tapped.
     */
    private boolean mIsMarkerClicked;

    //顶部动画控件
    private View mOrderView; //进行中订单
    private View mSearchText;

    private View mCloseBtn;
    private Button mScanBtn;
    private Button mNoBtn;
    /**
     * Obtained in initData and used only to hide the soft keyboard after a search tip is chosen.
     */
    private InputMethodManager manager;
    /**
     * Collects marker options across fetches; the shown code never clears it. Duplicates are
     * rejected through contains, so equality depends on MarkerOptionsExtern.equals.
     */
    private ArrayList<MarkerOptionsExtern> markerOptionsList = new ArrayList<>();
    /**
     * Set to true in initData and cleared by the first LocationEvent, so only that first event
     * triggers the initial charger fetch.
     */
    private boolean mIsFirstLocation;
    /**
     * Stays null until the first LocationEvent arrives. Until then, backToMyLocation only starts
     * the location service.
     */
    private LatLng myLocationLatLng = null;
    private View mTopSearchBar;

    private Marker myLocationMarker = null;

    /**
     * A top banner that explains the location request while the permission dialog is open.
     * onRequestPermissionsResult dismisses it and sets it to null.
     */
    private Snackbar snackPermission;

    /**
     * Request codes that onRequestPermissionsResult uses to tell the location request from the
     * camera request.
     */
    private static final int PERMISSION_CODE = 100;
    private static final int PERMISSION_CAMERA_CODE = 101;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The search box is looked up in the activity's view hierarchy rather than in the fragment
        // root. The activity's layout must therefore contain mSearchEdit by the time this runs.
        mSearchEdit = getActivity().findViewById(R.id.mSearchEdit);
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnItemClickListener(this);
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive. Messages that arrive after the activity is collected are dropped. What 0 is
     * sent by doGetData after each successful fetch.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Activity> mActivity;

        private MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    resetMarks();
                    break;
            }
        }
    }

    @Override
    public void initView(View mRootView) {

        mFilterBtn = findView(mRootView, R.id.mFilterBtn);
        mLocationBtn = findView(mRootView, R.id.mMyLocationBtn);
        mCityNameLabel = findView(mRootView, R.id.mCityNameLabel);
        mOrderView = findView(mRootView, R.id.mOrderTopView);
        mSearchText = findView(mRootView, R.id.mSearchText);
        mCloseBtn = findView(mRootView, R.id.mCloseBtn);
        mScanBtn = findView(mRootView, R.id.mScanBtn);
        mNoBtn = findView(mRootView, R.id.mNoBtn);
        mTopSearchBar = findView(mRootView,R.id.top_search_bar);


        mSearchText.setOnClickListener(this);
        mLocationBtn.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
        mCityNameLabel.setOnClickListener(this);
        mScanBtn.setOnClickListener(this);
        mNoBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);

        mOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner with no cached order, or with a status other than 90 or 91,
                // does nothing. Status 90 opens ChargeStartActivity with the start flag set to
                // true. Status 91 opens ChargeStatementActivity with the order number.
                if (AppApplication.getChargingEntity() != null) {
                    if (AppApplication.getChargingEntity().getOrderStatus() == 90) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("extra2_charger_start_bool", true);
                        gotoActivity(ChargeStartActivity.class, bundle);
                    } else if (AppApplication.getChargingEntity().getOrderStatus() == 91) {
                        Intent mIntent = new Intent(getActivity(), ChargeStatementActivity.class);
                        mIntent.putExtra("extra2_charger_statement_order", AppApplication.getChargingEntity().getOrderNo());
                        startActivity(mIntent);
                    }
                }
            }
        });
    }


    private void initMap() {

        // On Android 10 and later, background location is requested as well, and the explanation
        // banner is shown. Below that version the request goes out without the banner and without
        // re-centring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_CODE);

                // Any banner that is already visible is dismissed before reuse. A new one is
                // created only after onRequestPermissionsResult has set the field to null.
                if (snackPermission != null) {
                    snackPermission.dismiss();
                }

                if (snackPermission == null) {
                    snackPermission = TopSnackbarFactory.create((AppCompatActivity) getActivity(), "定位权限使用说明", "获取定位信息, 用于推荐附近充电桩,展示目的地距离信息");
                }

                if (!snackPermission.isShown()) {
                    snackPermission.show();
                }
            }else {
                // The permission checks did not all fail, so the user is sent straight back to
                // their own position.
                backToMyLocation();
            }
        }else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_CODE);
            }
        }
    }

    @Override
    public void initData() {
        mCurrentCity = AppApplication.getInstance().getCity();

        mHandler = new AMapNoneFragment.MyHandler(getActivity());

        if (markerOptionsList == null) {
            markerOptionsList = new ArrayList<>();
        }
        manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        mIsFirstLocation = true;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts an order refresh when the user is logged in, then sets the banner at once from
        // the currently cached entity. Only statuses 90 and 91 show the banner.
        checkOrder();

        if (AppApplication.getChargingEntity() != null) {
            if (AppApplication.getChargingEntity().getOrderStatus() == 90 || AppApplication.getChargingEntity().getOrderStatus() == 91) {
                mOrderView.setVisibility(View.VISIBLE);
            } else {
                mOrderView.setVisibility(View.GONE);
            }
        } else {
            mOrderView.setVisibility(View.GONE);
        }
    }

    private void checkOrder() {
        // Does nothing for a logged-out user, so the banner keeps whatever visibility it had.
        if (!AppApplication.getInstance().isLogin()) {
            Logger.gLog().e("checkOrder not login");
            return;
        }

        // The banner is hidden before the refresh is requested. onResume, onHiddenChanged or
        // onOrderEvent show it again when the cached status is 90 or 91.
        mOrderView.setVisibility(View.GONE);
        ChargeHelper helper = new ChargeHelper();
        helper.checkChargeOrder();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fires both when the fragment is hidden and when it is shown. The delayed checkOrder
        // always runs, one second later on the main thread. When the fragment becomes visible, the
        // banner is first set from the cached entity and then hidden by that delayed checkOrder
        // until an order event restores it.
        super.onHiddenChanged(hidden);

        // 延迟一秒后再查询订单
        Flowable.just(0).delay(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber<Integer>() {
            @Override
            public void onNext(Integer integer) {
                checkOrder();
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        });

        if (!hidden) {
            if (AppApplication.getChargingEntity() != null) {
                if (AppApplication.getChargingEntity().getOrderStatus() == 90 || AppApplication.getChargingEntity().getOrderStatus() == 91) {
                    mOrderView.setVisibility(View.VISIBLE);
                } else {
                    mOrderView.setVisibility(View.GONE);
                }
            } else {
                mOrderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // The handler exists only after initData, so this returns early for a view that was
        // destroyed before initData ran.
        if (mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().unregister(this);
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The explanation banner is removed whenever any permission result arrives. Setting it to
        // null makes initMap build a fresh one next time.
        if (snackPermission != null) {
            snackPermission.dismiss();
            snackPermission = null;
        }

        Intent mIntent;
        if (requestCode == PERMISSION_CODE) {
            // Only the first entry of grantResults is checked. An empty array shows a toast, while
            // a non-empty array with a denial does nothing. A granted location request re-centres
            // on the user.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    backToMyLocation();
                }
            } else {
                ToastUtil.show(getActivity(), R.string.snackLocation);
            }
        } else if (requestCode == PERMISSION_CAMERA_CODE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The scanner opens with request code 1, and its result comes back through
                    // onActivityResult.
                    mIntent = new Intent(getActivity(), CaptureActivity2.class);
                    startActivityForResult(mIntent, 1);
                }
            } else {
                ToastUtil.show(getActivity(), R.string.snackCamera);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityChanged(CityChangeEvent event) {
        // The event carries its coordinates as strings in the Baidu coordinate system. They are
        // parsed and converted to AMap coordinates before the fetch. Text that is not numeric
        // makes Double.parseDouble throw.
        CoordinateConverter converter  = new CoordinateConverter(getActivity());
        // 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.BAIDU);
        // 待转换坐标点
        converter.coord(new LatLng(Double.parseDouble(event.latitude), Double.parseDouble(event.longitude)));
        // 执行转换操作
        LatLng desLatLng = converter.convert();
        // Unlike the location paths, the city name from the event is shown in full, with no
        // character trimmed.
        mCityNameLabel.setText(event.city);
        getChargerList(desLatLng.latitude, desLatLng.longitude, 50d);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilter(LocationEvent e) {

        myLocationLatLng = new LatLng(e.getAmapLocation().getLatitude(), e.getAmapLocation().getLongitude());

        if (myLocationMarker != null) {
            myLocationMarker.setPosition(myLocationLatLng);
        }else {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
            markerOption.position(myLocationLatLng);
        }


        if (mIsFirstLocation) {
            // Requires a non-empty application city here, because substring(0, length - 1) throws
            // on an empty string. For a three-character name, the label shows the first two
            // characters.
            mCityNameLabel.setText(AppApplication.getInstance().getCity().substring(0, AppApplication.getInstance().getCity().length() - 1));
            // The first fetch uses the position stored by MapUtils rather than the coordinates
            // carried by this event.
            getChargerList(MapUtils.myLatitude(getContext()), MapUtils.myLongitude(getActivity()), 50d);
            mIsFirstLocation = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerChange(ChargerChangeEvent e) {
        if (mClickedMarker != null) {
            Object o = mClickedMarker.getObject();
            if (o != null) {
                ChargerEntity entity = (ChargerEntity) o;
                if (entity.company == 1) {
                    if (entity.dPileFreeNumber + entity.ePileFreeNumber <= 0) {
                        mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_disenable));
                    } else {
                        mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_normal));
                    }
                } else if (entity.company == 2) {
                    mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_county));
                } else {
                    mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_other));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilter(FilterEvent e) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(AmapHttpEvent e) {
        checkOrder();
    }

    private static void resetMarks() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The scan and code-entry buttons send logged-out users to LoginActivity first. The other
        // buttons work without a login.
        if (id == R.id.mCityNameLabel) {
            gotoActivity(CityListActivity.class);
        } else if (id == R.id.mFilterBtn) {
            gotoActivity(ChargerFilterActivity.class);
        } else if (id == R.id.mScanBtn) {
            if (!AppApplication.getInstance().isLogin()) {
                gotoActivity(LoginActivity.class);
                return;
            }

            // Uses request code 1 directly, without the camera permission check that
            // onRequestPermissionsResult handles for PERMISSION_CAMERA_CODE.
            Intent mIntent = new Intent(getActivity(), CaptureActivity2.class);
            startActivityForResult(mIntent, 1);
        } else if (id == R.id.mNoBtn) {
            if (!AppApplication.getInstance().isLogin()) {
                gotoActivity(LoginActivity.class);
                return;
            }
            gotoActivity(ChargerCodeActivity.class);
        } else if (id == R.id.mMyLocationBtn) {
            backToMyLocation();
        } else if (id == R.id.mSearchText) {
            gotoSearch();
        } else if (id == R.id.mCloseBtn) {
            close();
        } else if (id == R.id.back_img) {
            back();
        }
    }

    /**
     * Only hides the search bar. The filter button, the map position and the search text are left
     * as they are.
     */
    public void back(){
        mTopSearchBar.setVisibility(View.GONE);
    }


    /**
     * Leaves search mode completely: hides the bar, shows the filter button again, re-centres and
     * clears the query. Clearing the text fires onTextChanged, but empty text starts no tip query.
     */
    public void close(){
        mTopSearchBar.setVisibility(View.GONE);
        mFilterBtn.setVisibility(View.VISIBLE);

        backToMyLocation();

        mSearchEdit.setText("");
    }

    public void gotoSearch() {

        // The bar is made visible before the 300 ms translationY animation so that the animation
        // is seen. The filter button stays hidden until close runs.
        mTopSearchBar.setVisibility(View.VISIBLE);
        ObjectAnimatorHelper.translationYAnim(mTopSearchBar, new AccelerateInterpolator(), 300, true, 0);

        mFilterBtn.setVisibility(View.GONE);
    }

    /**
     * 回到当前位置
     */
    private void backToMyLocation() {
        // The location service is started if it is not already running. When no position is known
        // yet, nothing else happens.
        openService(getActivity(), LocationService.class);

        if (myLocationLatLng != null){

            String city = AppApplication.getInstance().getCity();
            // Drops the last character of the city name for the label. A one-character city
            // becomes an empty label.
            if (!TextUtils.isEmpty(city) && city.length() > 0) {
                mCityNameLabel.setText(city.substring(0, city.length() - 1));
            }


            CameraUpdateFactory.newCameraPosition(new CameraPosition(myLocationLatLng, 14f,  0f, 0f));

            // Reloads chargers around the known position, using range 50.
            getChargerList(myLocationLatLng.latitude, myLocationLatLng.longitude, 50d);
        }
    }

    /**
     * 获取充电桩数据
     */
    private void getChargerList(double latitude, double longitude, double range) {
        // Every fetch goes through here, so all of them share the filter map stored in
        // AppApplication.
        filterChargerList(latitude, longitude, range, AppApplication.getFilter());
    }


    private  void filterChargerList(double latitude, double longitude, double range, Map<String, String> filter) {
        // The API takes longitude before latitude, the reverse of this method's parameters. The
        // request runs on the io scheduler and the result is delivered on the main thread. Errors
        // are only logged, so the list stays as it was.
        APIWrapper.getAPIService()
                .filterChargerList(AppApplication.getInstance().getToken(), longitude, latitude, range, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response<List<ChargerEntity>>>(getActivity()) {

                    @Override
                    public void _onNext(Response<List<ChargerEntity>> response) {
                        doGetData(response);
                    }

                    @Override
                    public void _onError(String msg) {
                        Log.e("list", msg);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForcedOffLineEvent(ForcedOffLineEvent event) {
        // Drops the cached order, so the scan and banner paths then behave as if no charge is in
        // progress.
        AppApplication.setChargingEntity(null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(UpdateOrderEvent event) {
        // Applies the same banner rule as onResume: a cached status of 90 or 91 shows the banner,
        // and anything else hides it.
        if (AppApplication.getChargingEntity() != null) {
            if (AppApplication.getChargingEntity().getOrderStatus() == 90 || AppApplication.getChargingEntity().getOrderStatus() == 91) {
                mOrderView.setVisibility(View.VISIBLE);
            } else {
                mOrderView.setVisibility(View.GONE);
            }
        } else {
            mOrderView.setVisibility(View.GONE);
        }
    }


    private void doGetData(Response<List<ChargerEntity>> response) {

        // A failed response returns before the handler is messaged. A successful response with
        // null or empty data still sends message 0.
        if (!response.isSuccess()) {
            return;
        }
        if ((response.data != null) && (response.data.size() > 0)) {
            MarkerOptions markerOption;
            MarkerOptionsExtern marker;

            // Each entity gets an icon chosen by company and free pile count, placed at the
            // entity's latitude and longitude, and is paired with its entity in a
            // MarkerOptionsExtern. For example, company 1 with dPileFreeNumber 2 and
            // ePileFreeNumber 0 gets the normal icon.
            for (ChargerEntity entity : response.data) {
                if (entity.company == 1) {
                    if (entity.dPileFreeNumber + entity.ePileFreeNumber <= 0) {
                        markerOption  = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_disenable)).position(new LatLng(entity.latitude, entity.longitude));
                    } else {
                        markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_normal)).position(new LatLng(entity.latitude, entity.longitude));
                    }
                } else if (entity.company == 2) {
                    markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_county)).position(new LatLng(entity.latitude, entity.longitude));
                } else {
                    markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_other)).position(new LatLng(entity.latitude, entity.longitude));
                }

                marker = new MarkerOptionsExtern(markerOption, entity);

                if (!markerOptionsList.contains(marker)) {
                    markerOptionsList.add(marker);
                }
            }
        }

        mHandler.sendEmptyMessage(0);
    }


    private void openService(Context mContext, Class<?> tClass) {
        // Checks the running services first, so that repeated re-centring does not start a second
        // copy of the same service.
        if (!isServiceRunning(tClass.getName(),mContext)) {//避免开启多个service
            mContext.startService(new Intent(mContext, tClass));
        }
    }

    private boolean isServiceRunning(String serviceName, Context mContext) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to 300 running services and compares each class name with the fully
        // qualified name passed in. The loop stops at the first match.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(300);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and the request code is not checked. The scanner started with
        // code 1 is one caller.
        if (resultCode == Activity.RESULT_OK) {
            DialogHelper.getInstance().dismissDialog();

            //判断正在进行中是否有订单
            if (AppApplication.getChargingEntity() != null) {
                if (AppApplication.getChargingEntity().getOrderStatus() == 90) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra2_charger_start_bool", true);
                    gotoActivity(ChargeStartActivity.class, bundle);
                } else if (AppApplication.getChargingEntity().getOrderStatus() == 91) {
                    Intent mIntent = new Intent(getActivity(), ChargeStatementActivity.class);
                    mIntent.putExtra("extra2_charger_statement_order", AppApplication.getChargingEntity().getOrderNo());
                    startActivity(mIntent);
                }
            } else {
                // Without a cached order, data and its extras must be present. "result" carries
                // the scanned text, and "isOwn" chooses between ownChargerAction and
                // getInfoByCode.
                Bundle bundle = data.getExtras();
                String s = bundle.getString("result");
                boolean isOwn = bundle.getBoolean("isOwn");
                ChargeHelper helper = new ChargeHelper();
                if (isOwn) {
                    helper.ownChargerAction(s, getActivity());
                } else {
                    helper.getInfoByCode(s, null, getActivity());
                }
            }
        }
    }

    private boolean isLoadData(CameraPosition mCameraPosition) {
        if (mIsMarkerClicked) {
            return false;
        }

        if (mCurrentZoomLevel < mCameraPosition.zoom) {
            mHandler.sendEmptyMessage(0);
            return false;
        }

        double distance = MapUtils.getDistance(mCurrentLocal, mCameraPosition.target);
        if ((distance < 6) && (mCurrentZoomLevel <= mCameraPosition.zoom)) {
            return false;
        }

        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        mClickedMarker = marker;

        Object o = marker.getObject();
        if (o != null) {
            // The object attached to a marker is assumed to be a ChargerEntity, and any other type
            // would throw ClassCastException here.
            ChargerEntity entity = (ChargerEntity) o;
            if (entity != null) {
                mIsMarkerClicked = true;

                mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_clicked));
                ChargerInfoDialog dialog = new ChargerInfoDialog(getActivity(), entity);
                dialog.show();
                Logger.gLog().e(mCurrentZoomLevel);


                Bundle bundle = new Bundle();
                bundle.putSerializable("extra2_charger_dialog_entity", entity);
            }

        }

        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newText = s.toString().trim();
        if (!TextUtils.isEmpty(newText)) {
            Logger.gLog().e(newText);
            InputtipsQuery inputQuery = new InputtipsQuery(newText, mCurrentCity);
            Inputtips inputTips = new Inputtips(getActivity(), inputQuery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (rCode == 1000) {
            if (mSearchAdapter == null) {
                mSearchAdapter = new SearchAdapter(getActivity());
            }
            mSearchAdapter.clear();
            mSearchAdapter.addAll(tipList);
            Logger.gLog().e(mSearchAdapter);
            mSearchEdit.setAdapter(mSearchAdapter);
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_amap_none;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getCurrentFocus must return a view here, because its window token is used to hide the
        // keyboard.
        manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        Tip tip = mSearchAdapter.getItem(position);
        if (tip != null) {

            // Tips without a point are ignored. A tip with a point reloads chargers around that
            // point with range 50.
            if (tip.getPoint() != null) {
                LatLng latLng = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());

                getChargerList(latLng.latitude, latLng.longitude, 50d);
            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * 当经纬度转换地址时 或地址转换经纬度时将会调用
     *
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     *  当经纬度转换地址时 或地址转换经纬度时将会调用
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Acts only on result code 1000 with an address present. The label drops the last
        // character of the city, so the city must be non-empty.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null) {

                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();

                String city = regeocodeAddress.getCity();
                mCityNameLabel.setText(city.substring(0, city.length() - 1));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScan(ScanChargeEvent event) {
        // A cached order with status 90 or 91 takes precedence over the scanned code, which is
        // then not used.
        if (AppApplication.getChargingEntity() != null) {
            if (AppApplication.getChargingEntity().getOrderStatus() == 90) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra2_charger_start_bool", true);
                gotoActivity(ChargeStartActivity.class, bundle);
            } else if (AppApplication.getChargingEntity().getOrderStatus() == 91) {
                Intent mIntent = new Intent(getActivity(), ChargeStatementActivity.class);
                mIntent.putExtra("extra2_charger_statement_order", AppApplication.getChargingEntity().getOrderNo());
                startActivity(mIntent);
            }
        } else {
            String s = event.result;
            boolean isOwn = event.isOwn;
            ChargeHelper helper = new ChargeHelper();
            if (isOwn) {
                helper.ownChargerAction(s, getActivity());
            } else {
                helper.getInfoByCode(s, null, getActivity());
            }
        }
    }
}
