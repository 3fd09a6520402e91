/*
 * Shows charging stations on an AMap map, loading them from the backend around the device
 * location, the camera centre, a searched place or a chosen city, and drawing them through a
 * static MarkerClusterUtils. Every load goes through filterChargerList with the current filter.
 * doGetData turns each ChargerEntity into a MarkerOptionsExtern in markerOptionsList and posts
 * message 0, which makes MyHandler call resetMarks on the cluster helper. Camera moves reach
 * onCameraChangeFinish, which reverse-geocodes the centre for the city label and asks isLoadData,
 * using mCurrentZoomLevel and mCurrentLocal, whether to fetch again. EventBus events drive
 * location updates, filter and city changes, order status and scan results.
 */
package com.tordetix.charger.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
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
import com.tordetix.charger.engine.cluster.MarkerClusterUtils;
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
 * The fragment is itself the listener for camera and marker events, search text changes, input
 * tips, POI and geocode searches, tip selection and button clicks, so every callback below runs on
 * this one instance.
 */
public class AMapFragment extends BaseFragment implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, TextWatcher, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Request code for the location permission request; onRequestPermissionsResult tells it apart
     * from PERMISSION_CAMERA_CODE.
     */
    private static final int PERMISSION_CODE = 100;
    private static final int PERMISSION_CAMERA_CODE = 101;
    private TextureMapView mMapView;
    private AMap mAmap;

    private AutoCompleteTextView mSearchEdit;

    private GeocodeSearch geocoderSearch;

    private SearchAdapter mSearchAdapter;
    private String mCurrentCity = "";

    private View mSearchText;
    private View mCloseBtn;

    /**
     * True until the first LocationEvent has centred the camera and loaded chargers; set in
     * initData and cleared in the LocationEvent handler.
     */
    private boolean mIsFirstLocation;
    /**
     * Camera target at the end of the last finished move; isLoadData measures the new target's
     * distance from it.
     */
    private LatLng mCurrentLocal;
    /**
     * Zoom at the end of the last finished move; isLoadData compares against it, and onCityChanged
     * and onMarkerClick reuse it so those moves keep the zoom.
     */
    private float mCurrentZoomLevel;

    private Handler mHandler;

    private InputMethodManager manager;

    /**
     * Last marker tapped; onChargerChange restores its normal icon after it was switched to the
     * clicked icon.
     */
    private Marker mClickedMarker;

    /**
     * Set while the camera centres on a tapped marker, so the resulting camera-finish does not
     * reload chargers.
     */
    private boolean mIsMarkerClicked;

    private Snackbar snackPermission;

    /**
     * Markers built from server results; it is handed to MarkerClusterUtils when the map is set
     * up, and doGetData appends to it before triggering a re-cluster.
     */
    private ArrayList<MarkerOptionsExtern> markerOptionsList = new ArrayList<MarkerOptionsExtern>();

    private TextView mFilterBtn;
    private TextView mCityNameLabel;

    private View mTopSearchBar;

    private View mOrderView;
    private Button mScanBtn;
    private Button mNoBtn;

    private AppCompatImageView mLocationBtn;

    /**
     * Static so the static resetMarks, called from the static MyHandler, can reach it; it is
     * replaced each time initMap runs.
     */
    private static MarkerClusterUtils utils;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The search box is looked up in the activity's view hierarchy rather than the fragment's
        // own view, so it must exist in the hosting activity's layout.
        super.onActivityCreated(savedInstanceState);
        // Forwards the saved state to the map view, which needs its onCreate before it can be
        // resumed or drawn.
        mMapView.onCreate(savedInstanceState);
        mSearchEdit = (AutoCompleteTextView) getActivity().findViewById(R.id.mSearchEdit);
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_amap;
    }

    @Override
    public void initView(View view) {
        mFilterBtn = (TextView) findView(view, R.id.mFilterBtn);
        mLocationBtn = (AppCompatImageView) findView(view, R.id.mMyLocationBtn);
        mCityNameLabel = (TextView) findView(view, R.id.mCityNameLabel);
        mOrderView = findView(view, R.id.mOrderTopView);
        mMapView = (TextureMapView) findView(view, R.id.map);
        mSearchText = findView(view, R.id.mSearchText);
        mCloseBtn = findView(view, R.id.mCloseBtn);
        mScanBtn = (Button) findView(view, R.id.mScanBtn);
        mNoBtn = (Button) findView(view, R.id.mNoBtn);
        mTopSearchBar = findView(view, R.id.top_search_bar);

        mSearchText.setOnClickListener(this);
        mLocationBtn.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
        mCityNameLabel.setOnClickListener(this);
        mScanBtn.setOnClickListener(this);
        mNoBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        // The order banner opens the start screen for order status 90 and the statement screen,
        // with the order number, for status 91; any other status or no charging entity does
        // nothing.
        mOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppApplication.getChargingEntity() != null) {
                    if (AppApplication.getChargingEntity().getOrderStatus() == 90) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("extra2_charger_start_bool", true);
                        gotoActivity(ChargeStartActivity.class, bundle);
                    } else if (AppApplication.getChargingEntity().getOrderStatus() == 91) {
                        Intent intent = new Intent(getActivity(), ChargeStatementActivity.class);
                        intent.putExtra("extra2_charger_statement_order", AppApplication.getChargingEntity().getOrderNo());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // Seeds the city used to scope search tips in onTextChanged.
        mCurrentCity = AppApplication.getInstance().getCity();
        // The handler holds the activity only weakly, so a queued re-cluster message does nothing
        // once the activity is gone.
        mHandler = new MyHandler(getActivity());
        if (markerOptionsList == null) {
            markerOptionsList = new ArrayList<MarkerOptionsExtern>();
        }
        // Kept for hiding the soft keyboard when a search tip is chosen in onItemClick.
        manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Makes the first LocationEvent centre the camera and load nearby chargers.
        mIsFirstLocation = true;
    }

    /**
     * Configures the map once: onResume and onHiddenChanged call it only while mAmap is still
     * null. It installs the listeners, the reverse geocoder and the cluster helper, then either
     * requests location permission or recentres on the user.
     */
    private void initMap() {
        mAmap = mMapView.getMap();
        // The built-in location button and zoom controls are turned off; the layout's own location
        // button calls backToMyLocation instead.
        mAmap.getUiSettings().setMyLocationButtonEnabled(false);
        mAmap.getUiSettings().setZoomControlsEnabled(false);
        mAmap.getUiSettings().setRotateGesturesEnabled(true);
        mAmap.getUiSettings().setGestureScaleByMapCenter(false);
        mAmap.setMyLocationEnabled(true);
        mAmap.setOnCameraChangeListener(this);
        mAmap.setOnMarkerClickListener(this);

        try {
            geocoderSearch = new GeocodeSearch(getActivity());
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // Reverse-geocode results arrive in onRegeocodeSearched, which refreshes the city label.
        geocoderSearch.setOnGeocodeSearchListener(this);

        // The built-in location dot is hidden with transparent stroke and fill, because the
        // LocationEvent handler draws its own marker for the user's position.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_my_localtion));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationType(0);
        mAmap.setMyLocationStyle(myLocationStyle);

        // The cluster helper receives markerOptionsList here, which is why doGetData appends to
        // that list and then posts message 0 instead of adding markers directly.
        utils = new MarkerClusterUtils(getActivity(), mAmap, markerOptionsList, mMapView);
        // From Android Q on, the background location permission is requested together with fine
        // and coarse location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The request is made only when none of the listed permissions is granted; if any one
            // is granted the camera goes straight back to the user.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_CODE);
                // An explanation snackbar is shown at the top while the system dialog is open;
                // onRequestPermissionsResult dismisses it and clears the field.
                if (snackPermission != null) {
                    snackPermission.dismiss();
                }
                if (snackPermission == null) {
                    snackPermission = TopSnackbarFactory.create((AppCompatActivity) getActivity(), "定位权限使用说明", "获取定位信息, 用于推荐附近充电桩,展示目的地距离信息");
                }
                if (!snackPermission.isShown()) {
                    snackPermission.show();
                }
            } else {
                backToMyLocation();
            }
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Before Q only fine and coarse location are requested, and no explanation
                // snackbar is shown.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_CODE);
            } else {
                backToMyLocation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.setVisibility(View.VISIBLE);
        mMapView.onResume();
        // Runs before the map checks so the banner is first hidden and the charging order is
        // re-queried whenever the fragment comes back to the foreground.
        checkOrder();
        if (mAmap == null) {
            initMap();
        }
        // The order banner shows only while the charging entity's status is 90 or 91;
        // onHiddenChanged and onOrderEvent apply the same rule.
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

    /**
     * Does nothing for a logged-out user. Otherwise it hides the order banner and asks
     * ChargeHelper to check for a charging order, and onOrderEvent later shows the banner again
     * from the charging entity.
     */
    private void checkOrder() {
        if (!AppApplication.getInstance().isLogin()) {
            Logger.gLog().e("checkOrder not login");
            return;
        }
        mOrderView.setVisibility(View.GONE);
        new ChargeHelper().checkChargeOrder();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // One second after every show or hide, the order check runs on the main thread; an error
        // from this timer is ignored.
        Flowable.just(0).delay(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber<Integer>() {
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
        // While hidden, the map view is made invisible and paused; on showing again it is resumed
        // and set up if needed, and the banner is refreshed as in onResume.
        if (hidden) {
            mMapView.setVisibility(View.INVISIBLE);
            mMapView.onPause();
        } else {
            mMapView.setVisibility(View.VISIBLE);
            mMapView.onResume();
            if (mAmap == null) {
                initMap();
            }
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
        // The map view keeps its own state in the same bundle as the fragment.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mHandler is created in initData; if it is missing there is nothing to post to, and the
        // map and EventBus teardown are skipped.
        if (mHandler == null) {
            return;
        }
        // Map destruction and EventBus unregistration are posted rather than run inline, so they
        // happen on a later pass of the main loop after the view is torn down.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMapView.onDestroy();
                EventBus.getDefault().unregister(AMapFragment.this);
            }
        });
    }

    /**
     * Only hides the search bar; the typed text and current markers stay as they are.
     */
    public void back() {
        mTopSearchBar.setVisibility(View.GONE);
    }

    /**
     * Leaves search mode: removes the clustered markers, recentres on the user and reloads around
     * them, then empties the search box. The empty text sends no tips request because
     * onTextChanged ignores blank input.
     */
    public void close() {
        mTopSearchBar.setVisibility(View.GONE);
        mFilterBtn.setVisibility(View.VISIBLE);
        utils.clearClustersMarker();
        backToMyLocation();
        mSearchEdit.setText("");
    }

    /**
     * Shows the search bar with a translation-Y animation and hides the filter button until close
     * restores it.
     */
    public void gotoSearch() {
        mTopSearchBar.setVisibility(View.VISIBLE);
        ObjectAnimatorHelper.translationYAnim(mTopSearchBar, new AccelerateInterpolator(), 300, true, 0);
        mFilterBtn.setVisibility(View.GONE);
    }


    /**
     * Static with a weak reference, so a pending message does not keep the activity alive. Message
     * 0 is the only message handled, and it re-clusters the markers.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Activity> mActivity;

        private MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            if (msg.what == 0) {
                resetMarks();
            }

        }
    }

    private LatLng myLocationLatLng = null;
    private Marker myLocationMarker = null;

    /**
     * Static because MyHandler is a static nested class; it works on the shared static cluster
     * helper.
     */
    private static void resetMarks() {
        utils.resetMarks();
    }

    /**
     * Loads chargers around a point with the filter currently stored in AppApplication.
     */
    private void getChargerList(double lat, double lng, double r) {
        filterChargerList(lat, lng, r, AppApplication.getFilter());
    }

    /**
     * The server call takes longitude before latitude, so the argument order differs from this
     * method's own lat, lng order. Results are handled on the main thread by doGetData, and errors
     * are only logged.
     */
    private void filterChargerList(double lat, double lng, double r, Map<String, String> map) {
        APIWrapper.getAPIService()
                .filterChargerList(AppApplication.getInstance().getToken(), lng, lat, r, map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response<List<ChargerEntity>>>(getActivity()) {
                    @Override
                    public void _onNext(Response<List<ChargerEntity>> listResponse) {
                        doGetData(listResponse);
                    }

                    @Override
                    public void _onError(String s) {
                        Log.e("list", s);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForcedOffLineEvent(ForcedOffLineEvent messageEvent) {
        // Clears the charging entity on forced logout, so the banner and scan flows stop treating
        // an order as active.
        AppApplication.setChargingEntity(null);
    }

    /**
     * Shows or hides the order banner after the order status changes, using the same 90/91 rule as
     * onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(UpdateOrderEvent messageEvent) {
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

    /**
     * Does nothing unless the response reports success. Each charger gets an icon by company: for
     * company 1, free DC plus free AC piles at or below zero gives the disabled icon and any free
     * pile the normal one (dPileFreeNumber 0, ePileFreeNumber 2 gives 2, so normal); company 2
     * gets its own icon, and every other company the other icon.
     */
    private void doGetData(Response<List<ChargerEntity>> listResponse) {
        if (listResponse.isSuccess()) {
            if (listResponse.data != null && listResponse.data.size() > 0) {
                for (ChargerEntity one : listResponse.data) {
                    MarkerOptions markerOption;
                    if (one.company == 1) {
                        if (one.dPileFreeNumber + one.ePileFreeNumber <= 0) {
                            markerOption = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_disenable))
                                    .position(new LatLng(one.latitude, one.longitude));
                        } else {
                            markerOption = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_normal))
                                    .position(new LatLng(one.latitude, one.longitude));
                        }
                    } else if (one.company == 2) {
                        markerOption = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_county))
                                .position(new LatLng(one.latitude, one.longitude));
                    } else {
                        markerOption = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_other))
                                .position(new LatLng(one.latitude, one.longitude));
                    }
                    MarkerOptionsExtern markerOptionsExtern = new MarkerOptionsExtern(markerOption, one);
                    // Duplicates, as judged by MarkerOptionsExtern's equals, are skipped, so
                    // repeated loads over the same area add only chargers not yet in the list.
                    if (!markerOptionsList.contains(markerOptionsExtern)) {
                        markerOptionsList.add(markerOptionsExtern);
                    }
                }
            }
            // The re-cluster message is sent on every successful response, even an empty one, so
            // the cluster helper redraws from the list as it stands.
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The explanation snackbar is dismissed and dropped whatever the result, so initMap builds
        // a new one on the next request.
        if (snackPermission != null) {
            snackPermission.dismiss();
            snackPermission = null;
        }
        if (requestCode == PERMISSION_CODE) {
            // Only the first entry of the results is checked. An empty result array, for example
            // from a cancelled request, shows the explanatory toast instead.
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
                    Intent intent = new Intent(getActivity(), CaptureActivity2.class);
                    // Request code 1 matches the scanner launch in onClick, and its result is
                    // handled in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            } else {
                ToastUtil.show(getActivity(), R.string.snackCamera);
            }
        }
    }

    /**
     * The event carries latitude and longitude as strings in the BAIDU coordinate type; they are
     * converted to AMap coordinates before use, and parseDouble throws on text that is not a
     * number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityChanged(CityChangeEvent e) {
        CoordinateConverter converter = new CoordinateConverter(getActivity());
        converter.from(CoordinateConverter.CoordType.BAIDU);
        converter.coord(new LatLng(Double.parseDouble(e.latitude), Double.parseDouble(e.longitude)));
        LatLng latLng = converter.convert();
        // Keeps the current zoom level, then loads chargers within radius 50 of the converted
        // point.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mCurrentZoomLevel);
        mAmap.moveCamera(cameraUpdate);
        mCityNameLabel.setText(e.city);
        getChargerList(latLng.latitude, latLng.longitude, 50.0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilter(FilterEvent e) {
        double scalePerPixel = mAmap.getScalePerPixel();
        double dis = getActivity().getResources().getDisplayMetrics().widthPixels * scalePerPixel / 1000;
        if (dis < 7) {
            dis = 7;
        }
        // clear removes every marker on the map, including the user's own marker, so
        // myLocationMarker is dropped and the next LocationEvent adds a fresh one.
        mAmap.clear();
        myLocationMarker = null;
        markerOptionsList.clear();
        // The filtered query is centred on the device's stored location, not on the camera.
        filterChargerList(MapUtils.myLatitude(getContext()),
                MapUtils.myLongitude(getContext()), dis, AppApplication.getFilter());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilter(LocationEvent e) {
        myLocationLatLng = new LatLng(e.getAmapLocation().getLatitude(), e.getAmapLocation().getLongitude());

        utils.setMyLocationLatLng(myLocationLatLng);
        if (myLocationMarker != null) {
            myLocationMarker.setPosition(myLocationLatLng);
        } else {
            MarkerOptions myLocationOption = new MarkerOptions();
            myLocationOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
            myLocationOption.position(myLocationLatLng);
            myLocationMarker = mAmap.addMarker(myLocationOption);
        }
        // Runs only on the first fix: it pans to the user, shows the city without its final
        // character, and loads chargers within radius 50 of the stored location.
        if (mIsFirstLocation) {
            mAmap.animateCamera(CameraUpdateFactory.newLatLng(myLocationLatLng));
            mCityNameLabel.setText(AppApplication.getInstance().getCity().substring(0, AppApplication.getInstance().getCity().length() - 1));
            utils.setMyLocationLatLng(MapUtils.myLatLng(getActivity()));
            getChargerList(MapUtils.myLatitude(getContext()),
                    MapUtils.myLongitude(getActivity()), 50.0);
            mIsFirstLocation = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerChange(ChargerChangeEvent e) {
        if (mClickedMarker != null) {
            Object o = mClickedMarker.getObject();
            if (o != null) {
                ChargerEntity clickedCharger = (ChargerEntity) o;
                if (clickedCharger.company == 1) {
                    if (clickedCharger.dPileFreeNumber + clickedCharger.ePileFreeNumber <= 0) {
                        mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_disenable));
                    } else {
                        mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_normal));
                    }
                } else if (clickedCharger.company == 2) {
                    mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_county));
                } else {
                    mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_other));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(AmapHttpEvent e) {
        checkOrder();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mCityNameLabel) {
            gotoActivity(CityListActivity.class);
        } else if (id == R.id.mFilterBtn) {
            gotoActivity(ChargerFilterActivity.class);
        }  else if (id == R.id.mScanBtn) {
            // Scanning and code entry both send a logged-out user to the login screen first.
            if (!AppApplication.getInstance().isLogin()) {
                gotoActivity(LoginActivity.class);
            } else {
                Intent intent = new Intent(getActivity(), CaptureActivity2.class);
                startActivityForResult(intent, 1);
            }
        } else if (id == R.id.mNoBtn) {
            if (!AppApplication.getInstance().isLogin()) {
                gotoActivity(LoginActivity.class);
            } else {
                gotoActivity(ChargerCodeActivity.class);
            }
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
     * Starts the service only when isServiceRunning does not find it, so repeated calls start it
     * at most once while it runs.
     */
    private void openService(Context context, Class<?> cls) {
        boolean isServiceRunning = isServiceRunning(cls.getName(), context);
        if (!isServiceRunning) {
            Intent intent = new Intent(context, cls);
            context.startService(intent);
        }
    }

    /**
     * Looks through up to 300 running services for one whose class name equals the given name
     * exactly.
     */
    private boolean isServiceRunning(String className, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> serviceList
                = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager
                .getRunningServices(300);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always makes sure LocationService is running. Only when a position has already been received
     * does it show the city without its final character, move the camera to that position at zoom
     * 14 with no tilt or bearing, and reload chargers within radius 50. With no fix yet, the first
     * LocationEvent does the centring instead.
     */
    private void backToMyLocation() {
        openService(getActivity(), LocationService.class);
        if (myLocationLatLng != null) {
            String city = AppApplication.getInstance().getCity();
            if (!TextUtils.isEmpty(city) && city.length() > 0) {
                mCityNameLabel.setText(city.substring(0, city.length() - 1));
            }
            CameraUpdate cameraPosition = CameraUpdateFactory.newCameraPosition(new CameraPosition(myLocationLatLng, 14, 0, 0));
            mAmap.animateCamera(cameraPosition);
            utils.setMyLocationLatLng(myLocationLatLng);
            getChargerList(myLocationLatLng.latitude, myLocationLatLng.longitude, 50.0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is handled the same way whatever the request code. An active charging
        // entity routes to the start screen for status 90 or the statement screen for status 91;
        // otherwise the scanned code and the isOwn flag are read from the extras and passed to
        // ChargeHelper.
        if (resultCode == Activity.RESULT_OK) {
            DialogHelper.getInstance().dismissDialog();
            if (AppApplication.getChargingEntity() != null) {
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
                Bundle bundle = data.getExtras();
                String code = bundle.getString("result");
                boolean isOwn = bundle.getBoolean("isOwn");
                if (isOwn) {
                    new ChargeHelper().ownChargerAction(code, getActivity());
                } else {
                    new ChargeHelper().getInfoByCode(code, null, getActivity());
                }
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Runs after each camera move. The centre is reverse-geocoded within 200 to refresh the city
     * label, and the load radius uses the same width times scale over 1000 rule with a minimum of
     * 7 as the filter handler.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);

        double scalePerPixel = mAmap.getScalePerPixel();
        double dis = getActivity().getResources().getDisplayMetrics().widthPixels * scalePerPixel / 1000;
        if (dis < 7) {
            dis = 7;
        }
        if (isLoadData(cameraPosition)) {
            getChargerList(cameraPosition.target.latitude, cameraPosition.target.longitude, dis);
        }
        // The zoom and target are stored only after isLoadData has compared the move with the
        // previous values; storing them first would make every move look like no change.
        mCurrentZoomLevel = cameraPosition.zoom;
        Logger.gLog().e(mCurrentZoomLevel);
        mCurrentLocal = cameraPosition.target;
    }

    /**
     * Decides whether a finished camera move needs a new fetch. From zoom 14: a move to zoom 15
     * only re-clusters; a move at zoom 14 closer than 6 by MapUtils.getDistance loads nothing; the
     * same move farther than 6, or any move to zoom 13, loads.
     */
    private boolean isLoadData(CameraPosition target) {
        if (mIsMarkerClicked) {
            return false;
        }
        // zooming in only re-clusters the markers already loaded
        if (mCurrentZoomLevel < target.zoom) {
            mHandler.sendEmptyMessage(0);
            return false;
        }

        if (MapUtils.getDistance(mCurrentLocal, target.target) < 6 && mCurrentZoomLevel <= target.zoom) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Remembered before the type check, so onChargerChange can restore this marker's icon
        // later.
        mClickedMarker = marker;
        Object o = marker.getObject();
        if (o != null) {
            ChargerEntity entity = (ChargerEntity) o;
            if (entity != null) {
                // Suppresses reloading while the camera centres on the marker. The flag is cleared
                // when the move finishes or is cancelled.
                mIsMarkerClicked = true;
                mClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charger_clicked));

                // The info dialog is opened for the tapped charger before the camera starts
                // centring on it.
                new ChargerInfoDialog(getActivity(), entity).show();

                Logger.gLog().e(mCurrentZoomLevel);
                mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),mCurrentZoomLevel), new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        mIsMarkerClicked = false;
                    }

                    @Override
                    public void onCancel() {
                        mIsMarkerClicked = false;
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra2_charger_dialog_entity", entity);
            }
        } else {
            // A marker with no attached object is only zoomed to level 12 around its position,
            // with no dialog and no icon change.
            mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),12), new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // Returning true marks the click as handled for the map.
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank or whitespace-only text sends no tips request; otherwise tips are requested
        // asynchronously within mCurrentCity and delivered to onGetInputtips.
        String newText = s.toString().trim();
        if (!TextUtils.isEmpty(newText)) {
            Logger.gLog().e(newText);
            InputtipsQuery inputquery = new InputtipsQuery(newText, mCurrentCity);
            Inputtips inputTips = new Inputtips(getActivity(), inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // On success the adapter is created on first use, refilled with the new tips and attached
        // to the search box; failed requests leave the previous suggestions as they were.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (mSearchAdapter == null) {
                mSearchAdapter = new SearchAdapter(getActivity());
            }
            mSearchAdapter.clear();
            mSearchAdapter.addAll(list);
            Logger.gLog().e(mSearchAdapter);
            mSearchEdit.setAdapter(mSearchAdapter);
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the keyboard first, using the window token of the view that currently has focus.
        manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        Tip item = mSearchAdapter.getItem(position);
        if (item != null) {
            // Tips without a point are ignored. Otherwise the camera moves to the tip at zoom 12,
            // the cluster helper gets the tip as its circle centre, and chargers within radius 50
            // are loaded there.
            if (item.getPoint() != null) {
                LatLng tmpLatLng = new LatLng(item.getPoint().getLatitude(), item.getPoint().getLongitude());
                mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(tmpLatLng, 12));
                utils.setCircleLatLng(tmpLatLng);
                getChargerList(tmpLatLng.latitude, tmpLatLng.longitude, 50.0);
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Updates the city label only for a successful, non-empty result, dropping the last
        // character of the city name.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                String city = address.getCity();
                if (!TextUtils.isEmpty(city)) {
                    mCityNameLabel.setText(city.substring(0, city.length() - 1));
                }
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScan(ScanChargeEvent event) {
        if (AppApplication.getChargingEntity() != null) {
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
            String code = event.result;
            boolean isOwn = event.isOwn;
            if (isOwn) {
                new ChargeHelper().ownChargerAction(code, getActivity());
            } else {
                new ChargeHelper().getInfoByCode(code, null, getActivity());
            }
        }
    }
}
