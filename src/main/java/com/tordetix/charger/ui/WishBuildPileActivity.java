/*
 * Shows wish-pile locations as clustered markers on an AMap map and lets a logged-in user submit
 * or withdraw a wish for a spot. The list is fetched through APIWrapper on every resume and turned
 * into a ClusterOverlay. A spot can be picked by tapping a marker, tapping a map POI
 * (reverse-geocoded first to get its city), choosing a search tip delivered as a
 * ChooseWishLocationEvent, or tapping the my-location text fed by LocationEvent. Each route ends
 * in loadUploadedPileInfo, which sets the shared selection state and opens a bottom popup whose
 * button text then decides in onClick whether to cancel, save a new point or upload onto an
 * existing pile.
 */
package com.tordetix.charger.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.cluster.ClusterOverlay;
import com.tordetix.charger.cluster.utils.Cluster;
import com.tordetix.charger.cluster.utils.ClusterClickListener;
import com.tordetix.charger.cluster.utils.ClusterItem;
import com.tordetix.charger.cluster.utils.ClusterRender;
import com.tordetix.charger.cluster.utils.RegionItem;
import com.tordetix.charger.engine.adapter.SearchWishLocationAdapter;
import com.tordetix.charger.entity.WishPileEntity;
import com.tordetix.charger.event.ChooseWishLocationEvent;
import com.tordetix.charger.utils.chat.Utils;
import com.tordetix.common.api.ApiException;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.interf.PopupWindowListener;
import com.tordetix.common.util.PopupWindowHelper;
import com.tordetix.common.widget.SearchWishEditText;
import com.tordetix.map.AMapUtil;
import com.tordetix.map.LocationEvent;
import com.tordetix.map.MapUtils;
import com.tordetix.middleware.dialog.AlertDialogHelper;
import com.tordetix.middleware.dialog.CommonDialog;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

/**
 * 心愿建桩
 */
public class WishBuildPileActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnPOIClickListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, TextWatcher, Inputtips.InputtipsListener, PopupWindowListener, ClusterRender, AMap.OnMapLoadedListener, ClusterClickListener {

    private MapView mapView;
    private AMap aMap; //地图对象
    private ArrayList<Marker> markers = new ArrayList<>();//装Marker的集合
    /**
     * One-item cluster built by loadUploadedPileInfo around the current selection; its first item
     * is what cancel, upload and save pass to the overlay, and close() sets it back to null.
     */
    private Cluster cluster;
    /**
     * Marker last tapped on the map; loadUploadedPileInfo attaches it to the new cluster so
     * overlay updates act on that marker, and close() restores its icon.
     */
    private Marker isSelectedMarker;
    private LatLng isSelectedMarkerOfLatLng;
    /**
     * Entity shown in the open popup; onClick acts on it and saveWishPileInfo validates it, so it
     * must be set before the commit button can do anything.
     */
    private WishPileEntity isSelectedEntity;
    /**
     * Replaced by loadPileList on every non-empty list; stays null until the first list arrives,
     * which the cancel and upload callbacks do not check for.
     */
    private ClusterOverlay mClusterOverlay;
    private PopupWindowHelper popupWindowHelper;
    private View searchListLayout;
    /**
     * These three point at views inside the most recently inflated popup, because
     * loadUploadedPileInfo inflates a fresh layout each time and reassigns them.
     */
    private AppCompatTextView wishCountText;
    private AppCompatTextView wishAddressText;
    private AppCompatTextView commitWishText;
    /**
     * Cache from a key to a drawable id for getDrawAble: keys 0 and 1 hold single-item icons by
     * isMySelf, keys 2, 3 and 4 hold the multi-item size bands.
     */
    private Map<Integer, Integer> mBackDrawAbles = new HashMap<>();
    private boolean changeMarkerIcon = false;
    private SearchWishEditText searchEditor;
    private RecyclerView recyclerView;
    private AppCompatTextView myLocationText;
    private AppCompatImageView myLocationImg;
    /**
     * POI from the last onPOIClick; onRegeocodeSearched reads it because the geocode callback
     * carries only the address, not the tapped point.
     */
    private Poi poi;
    /**
     * Both stay empty until the first LocationEvent; an empty city makes saveWishPileInfo stop
     * with a toast.
     */
    private String myLocationAddressStr = "";
    private String currentCity = "";
    /**
     * 搜索建桩Adapter
     */
    private SearchWishLocationAdapter searchWishPileAdapter;
    /**
     * Converted to pixels with Utils.dp2px before it reaches ClusterOverlay in loadPileList.
     */
    private int clusterRadius = 100;// 聚合半径，以dp为单位
    private GeocodeSearch geocoderSearch; //地理编码查询回调接口
    private static final int PERMISSION_CODE = 100; //权限申请code
    /**
     * Null until the first LocationEvent, so both my-location click handlers return early before
     * then.
     */
    private LatLng myLocationLatLng;

    //心愿桩列表
    private List<WishPileEntity> wishPileEntities = new ArrayList<>();
    /**
     * Lets only the first LocationEvent move the camera, so later location updates don't pull the
     * map away from where the user panned.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate below needs mapView to be non-null already, and initView is the only
        // shown code that assigns it.
        super.onCreate(savedInstanceState);

        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wish;
    }

    @Override
    public void initView() {
        // The title bar's right text opens the usage dialog in onRightClick; the two my-location
        // views share this activity's onClick.
        mTitleBar.setTitle(R.string.title_build_pile_wish);
        mTitleBar.getRightText().setText(R.string.label_use_how);
        mTitleBar.getRightText().setVisibility(View.VISIBLE);
        mTitleBar.setTitleBarClick(this);
        mapView = findView(R.id.map_view);
        searchEditor = findView(R.id.search_editor);
        searchEditor.addTextChangedListener(this);
        searchListLayout = findView(R.id.search_list_layout);
        recyclerView = findView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        searchWishPileAdapter = new SearchWishLocationAdapter(this);
        recyclerView.setAdapter(searchWishPileAdapter);

        myLocationText = findView(R.id.my_location_text);
        myLocationText.setOnClickListener(this);

        myLocationImg = findView(R.id.my_location_img);
        myLocationImg.setOnClickListener(this);
    }

    /**
     * 初始化工具类
     */
    @Override
    public void initData() {
        // This activity is the popup listener, so its close() is the callback that resets the
        // marker icon and selection.
        popupWindowHelper = new PopupWindowHelper(this);
        popupWindowHelper.setPopupWindowListener(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapView.onResume();

        // The map is set up only once; later resumes reuse the same AMap object and its listeners.
        if (aMap == null) {
            initMap();
        }

        // Runs on every resume, so coming back to the screen refetches the list and rebuilds the
        // whole overlay.
        getWishPileList();
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Registers this activity for camera, marker, POI and map-loaded callbacks; onMapLoaded
        // matters because it draws any list that arrived before the map was ready.
        aMap = mapView.getMap();

        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false); //关闭缩放图标
        aMap.getUiSettings().setRotateGesturesEnabled(true); //允许旋转手势
        aMap.getUiSettings().setGestureScaleByMapCenter(false);  // 不以地图中心点进行手势缩放
        aMap.setMyLocationEnabled(true); //设置true表示启动显示定位蓝点，设置false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setOnCameraChangeListener(this); //地图移动监听
        aMap.getUiSettings().setLogoBottomMargin(-100);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnPOIClickListener(this);

        aMap.setOnMapLoadedListener(this);

        //初始化地理编码查询回调接口
        try {
            // If the GeocodeSearch constructor throws, only a stack trace is printed and the next
            // line runs with geocoderSearch unset.
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocoderSearch.setOnGeocodeSearchListener(this);
        //自定义定位蓝点图标
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_my_localtion));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.showMyLocation(false);

        myLocationStyle.myLocationType(0);//设置定位蓝点的类型
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style

        //定位权限处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The conditions are joined with &&, so a request is made only when every listed
            // permission is missing; if any one is granted, nothing is requested here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //未授予权限，进行申请
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_CODE);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //未授予权限，进行申请
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_CODE);
            }
        }

    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Shows a static explanation dialog built from string resources; the third argument is
        // passed as an empty string.
        CommonDialog commonDialog = new CommonDialog(this, getString(R.string.label_wish_), getString(R.string.label_wish_inf), "");
        commonDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The commit button lives in the popup view and is wired to this handler in
        // loadUploadedPileInfo.
        if (v.getId() == R.id.commit_wish_text) {
            // An anonymous user is sent to login before any wish request, so every API call below
            // runs with a logged-in token.
            if (!AppApplication.getInstance().isLogin()) {
                gotoActivity(LoginActivity.class);
                return;
            }
            if (isSelectedEntity != null) {
                // The action is chosen by comparing the button's visible text with string
                // resources, so the labels set in loadUploadedPileInfo must stay identical to
                // these two.
                if (commitWishText.getText().toString().equals(getString(R.string.label_wish_cancel))) {
                    //取消心愿
                    cancelWishPile(isSelectedEntity);
                } else if (commitWishText.getText().toString().equals(getString(R.string.label_submit_wish))) {
                    //提交心愿
                    if (isSelectedEntity.isPoi) {
                        //保存POI点为心愿桩
                        saveWishPileInfo(isSelectedEntity);
                    } else {
                        //上传已有桩为心愿桩
                        uploadWishPile(isSelectedEntity);
                    }
                }
            }

        } else if (v.getId() == R.id.my_location_text) {
            // No location event yet, so there is no point to select.
            if (myLocationLatLng == null) {
                return;
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    myLocationLatLng, 14));

            //标记点图标改变
            changeMarkerIcon = true;
            isSelectedMarkerOfLatLng = myLocationLatLng;

            // Treats the current location as a new POI: isPoi true makes the commit button save it
            // as a new wish point instead of uploading onto an existing pile.
            final WishPileEntity entity = new WishPileEntity();
            entity.place = myLocationAddressStr;
            entity.city = currentCity;
            entity.latitude = myLocationLatLng.latitude;
            entity.longitude = myLocationLatLng.longitude;
            entity.isPoi = true;

            loadUploadedPileInfo(myLocationLatLng, entity);


        } else if (v.getId() == R.id.my_location_img) {
            if (myLocationLatLng == null) {
                return;
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    myLocationLatLng, 14));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Expects the marker's object to be a Cluster with at least one item; only the first
        // item's entity is shown, so a tap on a multi-item marker that reaches here shows one
        // entity.
        cluster = (Cluster) marker.getObject();
        final ClusterItem clusterItem = cluster.getClusterItems().get(0);
        final WishPileEntity entity = clusterItem.getEntity();
        isSelectedMarkerOfLatLng = marker.getPosition();
        isSelectedMarker = marker;

        // Switches the tapped marker to the selected icon; close() later swaps it back by
        // isMySelf.
        marker.setIcon(BitmapDescriptorFactory.fromView(getMarkerIcon(R.mipmap.ic_map_wish_select)));
        loadUploadedPileInfo(isSelectedMarkerOfLatLng, entity);

        // Returning false leaves the SDK's default marker-click handling in place instead of
        // consuming the event.
        return false;
    }


    //自定义marker
    private View getMarkerIcon(int id) {
        // Inflates a new marker layout per call and puts the given drawable in its icon view; the
        // result is turned into a bitmap by BitmapDescriptorFactory.fromView.
        View mark_inflate = LayoutInflater.from(this).inflate(R.layout.layout_marker_icon, null, false);
        AppCompatImageView icon = mark_inflate.findViewById(R.id.icon);
        Drawable drawable = getResources().getDrawable(id);
        icon.setImageDrawable(drawable);
        return mark_inflate;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        //地图监听回调方法(暂无用)
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        //地图监听回调方法(暂无用)
    }

    /**
     * 地理编码和反地理编码接口实现方法
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        //地址转经纬度回调方法

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        //经纬度转地址回调方法
        if (i == 1000) {
            //解析result获取地址描述信息
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                // Without the point stored by onPOIClick there is nothing to select, so the
                // geocode result is dropped; any status other than 1000 is dropped too.
                if (poi == null) {
                    return;
                }
                //标记点图标改变
                changeMarkerIcon = true;
                isSelectedMarkerOfLatLng = poi.getCoordinate();

                final WishPileEntity entity = new WishPileEntity();
                entity.latitude = poi.getCoordinate().latitude;
                entity.longitude = poi.getCoordinate().longitude;
                entity.place =    poi.getName();
                // Only the city comes from the reverse geocode; name and coordinates come from the
                // tapped POI itself.
                entity.city = regeocodeResult.getRegeocodeAddress().getCity();
                entity.isPoi = true;

                loadUploadedPileInfo(poi.getCoordinate(), entity);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //搜索框动态监听 start
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the text, including the setText("") in loadUploadedPileInfo, hides the
        // suggestion list; any non-empty text fires a new async query per edit.
        if (!TextUtils.isEmpty(s.toString())) {
            initQuery(s.toString());
        } else {
            searchListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化请求参数
     */
    private void initQuery(String newText) {
        // Each edit creates its own Inputtips request, so responses can come back out of order;
        // onGetInputtips rechecks the editor text before showing them.
        InputtipsQuery inputQuery = new InputtipsQuery(newText.toString(), "");
        inputQuery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(this, inputQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // Empty or failed responses change nothing, leaving the previous suggestions on screen.
        if (i == 1000 && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                Tip tip = list.get(j);
                if (tip.getPoint() != null) {
                    Log.e("onGetInputtips", tip.getPoint().getLatitude() + "," + tip.getPoint().getLongitude() + "; " + tip.getAddress() + "; " + tip.getName());
                }
                // Drops tips that can't be placed on the map; j-- makes the loop revisit the index
                // the removal shifted into, e.g. for [A without point, B] A is removed at j=0 and
                // B is then checked at j=0.
                if (tip.getPoint() == null || tip.getPoint().getLatitude() == 0 || tip.getPoint().getLongitude() == 0) {
                    list.remove(j);
                    j--;
                }
            }
            // The editor may have been cleared while the request was in flight; then the list is
            // hidden instead of showing stale results, and an all-filtered list still shows as
            // empty.
            if (TextUtils.isEmpty(searchEditor.getText().toString())) {
                searchListLayout.setVisibility(View.GONE);
            } else {
                searchWishPileAdapter.setDataList(list);
                searchListLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPOIClick(Poi poi) {
        // Stored for onRegeocodeSearched, which builds the entity once the city is known.
        this.poi = poi;
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                poi.getCoordinate(), 14));

        LatLonPoint point = new LatLonPoint(poi.getCoordinate().latitude, poi.getCoordinate().longitude);  // Latlng是经纬度
        // Reverse-geocodes the tapped point within a 200 metre radius; the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, 200f, "autonavi");
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);
    }


    /**
     * 获取心愿桩列表
     */
    private void getWishPileList() {
        // The token is read from application properties; the response is delivered on the main
        // thread because it touches the overlay and toasts.
        APIWrapper.getInstance().getWishPileList(AppApplication.getInstance().getProperty("user.token"))
                .subscribeOn(Schedulers.io()) //请求发生在io线程
                .observeOn(AndroidSchedulers.mainThread()) //请求结果在主线程
                .subscribe(new RxSubscriber<Response<List<WishPileEntity>>>(this) {
                    @Override
                    public void _onNext(Response<List<WishPileEntity>> response) {
                        if (response.isSuccess()) {
                            // A successful response with null data keeps the previous list and
                            // overlay.
                            if (response.data != null) {
                                wishPileEntities = response.data;
                                loadPileList(response.data);
                            }
                        } else {
                            if (TextUtils.isEmpty(response.message)) {
                                ToastUtil.show(WishBuildPileActivity.this, getString(R.string.error_send));
                            } else {
                                ToastUtil.show(WishBuildPileActivity.this, response.message);
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(WishBuildPileActivity.this, msg);
                    }
                });
    }

    /**
     * 取消心愿
     *
     * @param entity 取消时使用
     */
    private void cancelWishPile(final WishPileEntity entity) {
        // Withdraws the wish by the entity's server id, which is set for listed piles and for
        // points saved through saveWishPileInfo when a match was found.
        APIWrapper.getInstance().cancelWishPile(AppApplication.getInstance().getProperty("user.token"), entity.id)
                .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            //标记点图标改变
                            changeMarkerIcon = true;
                            // Adjusts the shared entity in place; the popup isn't refreshed, it is
                            // closed below.
                            entity.count -= 1;
                            entity.isMySelf = 0;
                            if (cluster != null) {
                                // With one wish left before the cancel, count becomes 0 and the
                                // item is removed from the map; otherwise only its icon and count
                                // are redrawn.
                                if (entity.count != 0) {
                                    //刷新图标
                                    mClusterOverlay.updateSingleCluster(cluster.getClusterItems().get(0));
                                } else {
                                    //移除图标
                                    mClusterOverlay.removeClusterItem(cluster.getClusterItems().get(0));
                                }
                            }
                            // isMySelf is already 0 here, so if closing the popup runs close(),
                            // the marker gets the plain wish icon.
                            if (popupWindowHelper != null) {
                                popupWindowHelper.closePopupWindow();
                            }
                        } else {
                            if (TextUtils.isEmpty(response.message)) {
                                ToastUtil.show(WishBuildPileActivity.this, getString(R.string.error_send));
                            } else {
                                ToastUtil.show(WishBuildPileActivity.this, response.message);
                            }
                        }

                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(WishBuildPileActivity.this, msg);
                    }
                });
    }

    /**
     * 显示请求权限提示框（去设置）
     */
    private void showRequestPermissionDialog() {
        // Offered when the location permission needed for saving is missing; the OK action opens
        // this app's system settings page and cancel does nothing.
        AlertDialogHelper.getInstance().showDialog(this, getString(R.string.label_goset), getString(R.string.cancel), getString(R.string.label_request_press), getString(R.string.label_qeq_localtion), new AlertDialogHelper.OnOkClickListener() {
            @Override
            public void onOkClick() {
                //点击去设置跳转权限设置界面
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }, new AlertDialogHelper.OnCancelClickListener() {

            @Override
            public void onCancelClick() {
                //点击取消
            }
        });
    }

    /**
     * 保存poi点信息
     */
    private void saveWishPileInfo(final WishPileEntity entity) {
        // On Q and later background location is required; below Q fine location is; either missing
        // stops the save and shows the settings dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Build.VERSION_CODES.Q为androidQ版本的常量
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //弹框提示去设置中开启后台位置信息权限
                showRequestPermissionDialog();
                return;
            }
        } else {
            //小于androidQ版本时检查精确定位权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //弹框提示去设置中开启位置信息权限
                showRequestPermissionDialog();
                return;
            }
        }

        // The checks read isSelectedEntity while the request uses the parameter; onClick passes
        // the same object, so both refer to the selected point.
        if (TextUtils.isEmpty(isSelectedEntity.city)) {
            ToastUtil.show(this, getString(R.string.label_no_get_city));
            return;
        }

        if (TextUtils.isEmpty(isSelectedEntity.place)) {
            ToastUtil.show(this, getString(R.string.label_no_get_addr));
            return;
        }

        // A zero latitude or longitude is treated as no position, the same rule onGetInputtips
        // uses to drop tips.
        if (isSelectedEntity.latitude == 0 || isSelectedEntity.longitude == 0) {
            ToastUtil.show(this, getString(R.string.label_noget_latlng));
            return;
        }

        // The coordinates sent to the server are the output of MapUtils.transLatLonPoint, not the
        // raw map coordinates kept in the entity.
        final LatLonPoint point = new LatLonPoint(entity.latitude, entity.longitude);
        final LatLonPoint newPoint = MapUtils.transLatLonPoint(point);

        // Two requests chained with flatMap: the save, then a list fetch used only to learn the
        // new point's server id.
        APIWrapper.getInstance().saveWishPileInfo(AppApplication.getInstance().getProperty("user.token"), newPoint.getLatitude(), newPoint.getLongitude(), entity.place, entity.city)
                .flatMap(new Function<Response, Publisher<Response<List<WishPileEntity>>>>() {
                    @Override
                    public Publisher<Response<List<WishPileEntity>>> apply(Response response) throws Exception {
                        // Runs on the save's thread before the result reaches the main thread; the
                        // entity is marked as the user's own with one more wish.
                        if (response.isSuccess()) {
                            //标记点图标改变
                            changeMarkerIcon = true;
                            entity.isMySelf = 1;
                            entity.count += 1;
                            // Stored as a millisecond string because loadUploadedPileInfo parses
                            // createTime with Long.parseLong for display.
                            entity.createTime = System.currentTimeMillis() + "";

                            return APIWrapper.getInstance().getWishPileList(AppApplication.getInstance().getProperty("user.token"));
                        } else {
                            // A failed save becomes an error, so the list fetch is skipped and the
                            // message reaches _onError.
                            if (TextUtils.isEmpty(response.message)) {
                                return Flowable.error(new ApiException(getString(R.string.error_send)));
                            } else {
                                return Flowable.error(new ApiException(response.message));
                            }
                        }
                    }
                }).compose(new RxHelper<Response<List<WishPileEntity>>>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response<List<WishPileEntity>>>(this) {
                    @Override
                    public void _onNext(Response<List<WishPileEntity>> response) {
                        // The fetched list is not stored in wishPileEntities and the overlay is
                        // not rebuilt from it; only the id lookup and the single-item add below
                        // touch the map.
                        if (response.isSuccess()) {

                            ToastUtil.show(WishBuildPileActivity.this, getString(R.string.success));
                            // The new point is found by exact place text; the first match wins,
                            // and with no match id stays as before, so a later cancel would use
                            // that id.
                            for (WishPileEntity apiEntity : response.data) {
                                if (apiEntity.place.equals(entity.place)) {
                                    entity.id = apiEntity.id;
                                    break;
                                }
                            }
                            // Adds the selected one-item cluster's entity to the existing overlay
                            // instead of refetching everything.
                            if (cluster != null && mClusterOverlay != null) {
                                mClusterOverlay.addClusterItem(cluster.getClusterItems().get(0));
                            }

                            if (popupWindowHelper != null) {
                                popupWindowHelper.closePopupWindow();
                            }

                        } else {
                            if (TextUtils.isEmpty(response.message)) {
                                ToastUtil.show(WishBuildPileActivity.this, getString(R.string.error_send));
                            } else {
                                ToastUtil.show(WishBuildPileActivity.this, response.message);
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(WishBuildPileActivity.this, msg);
                    }
                });
    }

    /**
     * 上传心愿桩
     *
     * @param entity 上传时使用
     */
    private void uploadWishPile(final WishPileEntity entity) {
        // Used for existing piles (isPoi false), so the entity already carries its server id.
        APIWrapper.getInstance().uploadWishPile(AppApplication.getInstance().getProperty("user.token"), entity.id)
                .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            ToastUtil.show(WishBuildPileActivity.this, getString(R.string.success));
                            //标记点图标改变
                            changeMarkerIcon = true;
                            // Counts change locally only; the server list is reloaded on the next
                            // resume.
                            entity.count += 1;
                            entity.isMySelf = 1;
                            // Redraws the existing item so its icon and count reflect the new
                            // wish.
                            if (cluster != null) {
                                //刷新图标
                                mClusterOverlay.updateSingleCluster(cluster.getClusterItems().get(0));
                            }

                            if (popupWindowHelper != null) {
                                popupWindowHelper.closePopupWindow();
                            }

                        } else {
                            if (TextUtils.isEmpty(response.message)) {
                                ToastUtil.show(WishBuildPileActivity.this, getString(R.string.error_send));
                            } else {
                                ToastUtil.show(WishBuildPileActivity.this, response.message);
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(WishBuildPileActivity.this, msg);
                    }
                });
    }


    /**
     * 初始化列表
     */
    private void loadPileList(final List<WishPileEntity> wishPileEntities) {
        // An empty list leaves any existing overlay untouched. Each non-empty call builds a new
        // ClusterOverlay and replaces mClusterOverlay, removing the old one's markers.
        if (wishPileEntities.size() == 0) return;
        //在子线程中生成聚合点
        new Thread() {
            // Turns each entity into a RegionItem at its stored latitude and longitude; the
            // finished list is final so the main-thread runnable can read it.
            public void run() {
                final List<ClusterItem> list = new ArrayList<ClusterItem>();
                for (WishPileEntity entity : wishPileEntities) {
                    double lat = entity.latitude;
                    double lon = entity.longitude;

                    LatLng latLng = new LatLng(lat, lon, false);
                    list.add(new RegionItem(latLng, entity, "test"));
                }
                // The overlay is swapped on the main thread, where the screen reads it. Renderer
                // and click listener are set right after construction.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Tearing down the old overlay first keeps two sets of cluster markers
                        // from being on the map at once.
                        if (mClusterOverlay != null) {
                            mClusterOverlay.onDestroy();
                        }
                        // Built with the current aMap, so this must not run before initMap has set
                        // it; the base icon passed in is ic_map_wish.
                        mClusterOverlay = new ClusterOverlay(aMap, list, Utils.dp2px(getApplicationContext(), clusterRadius), getApplicationContext(), R.mipmap.ic_map_wish);
                        mClusterOverlay.setClusterRenderer(WishBuildPileActivity.this);
                        mClusterOverlay.setOnClusterClickListener(WishBuildPileActivity.this);
                    }
                });
            }
        }.start();
    }

    @Override
    public void close() {
        // Restores the selected marker's icon from isMySelf, 0 giving the plain wish icon and any
        // other value the user's own icon, then clears the selection trio; selections without a
        // tapped marker leave this state as is.
        if (isSelectedEntity != null && isSelectedMarker != null) {
            if (isSelectedEntity.isMySelf == 0) {
                isSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_wish));
            } else {
                isSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_wish_my));
            }
            isSelectedEntity = null;
            isSelectedMarker = null;
            cluster = null;
        }
    }

    /**
     * Handles a search tip chosen from the suggestion list; the tip's point is assumed non-null,
     * which the filtering in onGetInputtips provides for tips that passed it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChangedEvent(ChooseWishLocationEvent event) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(event.getTip().getPoint().getLatitude(), event.getTip().getPoint().getLongitude()), 14));

        //标记点图标改变
        changeMarkerIcon = true;
        isSelectedMarkerOfLatLng = new LatLng(event.getTip().getPoint().getLatitude(), event.getTip().getPoint().getLongitude());

        final WishPileEntity entity = new WishPileEntity();
        // Place is district and address joined without a separator, e.g. district "A" and address
        // "B" give "AB".
        entity.place = event.getTip().getDistrict() + event.getTip().getAddress();
        // The city comes from the device's last location, not from the tip, so a tip in another
        // city is saved with the current city.
        entity.city = currentCity;
        entity.latitude = event.getTip().getPoint().getLatitude();
        entity.longitude = event.getTip().getPoint().getLongitude();
        entity.isPoi = true;

        loadUploadedPileInfo(new LatLng(event.getTip().getPoint().getLatitude(), event.getTip().getPoint().getLongitude()), entity);
    }

    /**
     * 显示桩信息弹窗
     */
    private void loadUploadedPileInfo(LatLng latLng, final WishPileEntity entity) {
        // Clearing the editor fires afterTextChanged, which hides the suggestion list.
        hideKeyboard(searchEditor);
        searchEditor.setText("");
        isSelectedEntity = entity;
        // A fresh cluster is made for every selection, holding the given entity object itself, so
        // later count changes on that entity are what the overlay redraws.
        cluster = new Cluster(latLng);
        ClusterItem clusterItem = new RegionItem(latLng, entity, "test");
        cluster.addClusterItem(clusterItem);
        // Only a marker tap sets isSelectedMarker; for POI, search and location picks it is
        // whatever earlier tap left there, or null after close().
        if (isSelectedMarker != null) {
            cluster.setMarker(isSelectedMarker);
        }

        //加载桩详情
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pile_info, null, false);
        // The time row starts visible and is hidden below unless this is the user's own wish with
        // a stored createTime.
        AppCompatTextView wishTimeText = view.findViewById(R.id.wish_time_text);
        wishCountText = view.findViewById(R.id.wish_count_text);
        wishAddressText = view.findViewById(R.id.wish_address_text);
        // Rebinding the click listener on each inflation is what makes onClick receive taps from
        // the current popup.
        commitWishText = view.findViewById(R.id.commit_wish_text);
        commitWishText.setOnClickListener(this);
        wishTimeText.setVisibility(View.VISIBLE);

        wishCountText.setText(getString(R.string.label_wish_count) + entity.count);
        wishAddressText.setText(entity.place);


        // isMySelf 1 means the user has already wished here, so the button offers cancelling; any
        // other value offers submitting.
        if (entity.isMySelf == 1) {
            if (TextUtils.isEmpty(entity.createTime)) {
                wishTimeText.setVisibility(View.GONE);
            } else {
                // createTime must be a millisecond count as a string; AMapUtil.convertToTime
                // formats it.
                wishTimeText.setText(getString(R.string.label_wish_time) + (!TextUtils.isEmpty(entity.createTime) ? AMapUtil.convertToTime(Long.parseLong(entity.createTime)) : ""));
            }
            commitWishText.setText(R.string.label_wish_cancel);
        } else {
            wishTimeText.setVisibility(View.GONE);
            commitWishText.setText(R.string.label_submit_wish);
        }

        // Anchored to main_view at the bottom; the last argument is passed as false.
        if (popupWindowHelper != null) {
            popupWindowHelper.showPopupWindow(view, findViewById(R.id.main_view), 0, 0, Gravity.BOTTOM, false);
        }
    }

    /**
     * 接收定位信息，更新当前位置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilter(LocationEvent e) {
        // Updated on every event, so my-location picks always use the latest fix and address.
        myLocationLatLng = new LatLng(e.getAmapLocation().getLatitude(), e.getAmapLocation().getLongitude());
        myLocationAddressStr = e.getAmapLocation().getAddress();
        currentCity = e.getAmapLocation().getCity();

        // Only the first fix moves the camera, at zoom 10, wider than the zoom 14 used when a spot
        // is picked.
        if (isFirst) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    myLocationLatLng, 10));

            isFirst = false;

        }
    }

    /**
     * Draws whatever list is held; before the first fetch the list is empty and loadPileList
     * returns at once.
     */
    @Override
    public void onMapLoaded() {
        loadPileList(wishPileEntities);
    }

    /**
     * Picks the drawable for a cluster marker by item count and caches it in mBackDrawAbles; e.g.
     * one item with isMySelf 1 gives ic_map_wish_my under key 1, while counts of 2 or more all get
     * shape_yellow_circle.
     */
    @Override
    public int getDrawAble(int clusterNum, Cluster cluster) {
        int resID = R.drawable.shape_yellow_circle;
        // For one item the icon depends on the first entity's isMySelf: 0 gives ic_map_wish, any
        // other value ic_map_wish_my, cached under that isMySelf value.
        if (clusterNum == 1) {
            if (cluster.getClusterItems().size() > 0) {
                int type = cluster.getClusterItems().get(0).getEntity().isMySelf;
                int tempResID = mBackDrawAbles.get(type) == null ? 0 : mBackDrawAbles.get(type);
                if (tempResID == 0) {
                    if (type == 0) {
                        resID = R.mipmap.ic_map_wish;
                    } else {
                        resID = R.mipmap.ic_map_wish_my;
                    }
                    mBackDrawAbles.put(type, resID);
                } else {
                    resID = tempResID;
                }

            } else {
                resID = R.mipmap.ic_map_wish;
                mBackDrawAbles.put(0, resID);
            }

        } else if (clusterNum < 5) {
            // Counts 2 to 4 use key 2; the cached value is always the yellow circle set on first
            // use.
            int tempResID = mBackDrawAbles.get(2) == null ? 0 : mBackDrawAbles.get(2);
            if (tempResID == 0) {
                mBackDrawAbles.put(2, resID);
            } else {
                resID = tempResID;
            }
        } else if (clusterNum < 10) {
            // Counts 5 to 9 use key 3, again cached as the yellow circle.
            int tempResID = mBackDrawAbles.get(3) == null ? 0 : mBackDrawAbles.get(3);
            if (tempResID == 0) {
                mBackDrawAbles.put(3, resID);
            } else {
                resID = tempResID;
            }
        } else {
            // Ten or more items use key 4, cached the same way.
            int tempResID = mBackDrawAbles.get(4) == null ? 0 : mBackDrawAbles.get(4);
            if (tempResID == 0) {
                mBackDrawAbles.put(4, resID);
            } else {
                resID = tempResID;
            }
        }

        return resID;

    }

    /**
     * Cluster tap: one item behaves like a plain marker tap, several items zoom the camera to fit
     * them all.
     */
    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        if (clusterItems.size() == 1) {
            onMarkerClick(marker);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (ClusterItem clusterItem : clusterItems) {
                builder.include(clusterItem.getPosition());
            }

            // Top padding in pixels keeps the fitted items below the title bar and search box,
            // e.g. 150 + 120 + 10 = 280 px.
            int height = mTitleBar.getMeasuredHeight() + searchEditor.getMeasuredHeight() + 10;



            LatLngBounds latLngBounds = builder.build();
            // Padding is 10 px left and right, the computed height on top and 50 px at the bottom.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, 10, 10, height, (int) (50)));




        }

    }

    /**
     * 绘制指定半径和颜色的圆形Bitmap
     */
    private Bitmap drawCircle(int radius, int color) {
        // Bitmap side is twice the radius, e.g. radius 20 gives 40 by 40 pixels.
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        paint.setColor(color);
        // A 360 degree arc with useCenter true fills a whole disc in the given color.
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;

    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();

    }


}
