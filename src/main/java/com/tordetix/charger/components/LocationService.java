/*
 * Finds a device location without a map SDK. onCreate reads the newest last-known fix from the
 * enabled providers and retries every three seconds until one exists. A fix is saved to AppConfig
 * as strings and announced with a LocationEvent. It is then reverse-geocoded on a worker thread,
 * and the result is posted back through the main-thread Handler to the static callback. Every
 * path, and onDestroy, unregisters the location listener.
 */
package com.tordetix.charger.components;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.tordetix.map.LocationEvent;
import com.tordetix.middleware.AppConfig;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service {

    /**
     * Static, so a callback set on any instance reaches the running service. If it is still null
     * when an address is found, that result is dropped.
     */
    public static LocationCallBack mCallBack;
    private MyLocationListener myLocationListener;
    private LocationManager locationManager;
    private Handler mHandler;

    public interface LocationCallBack {

        /**
         * The last argument receives the address feature name, not the full address line.
         */
        void Location_Return(double lat,
                             double lng,
                             String province,
                             String city,
                             String dist,
                             String detail
        );

    }

    /*
     * 向Service传递Callback对象
     * */
    public void setCallback(LocationCallBack callback) {
        mCallBack = callback;//由外部调用
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.e("开始定位.......");

        myLocationListener = new MyLocationListener();

        //获取地理位置管理器
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Created in onCreate, so it runs on the main thread. It carries both the retry loop and
        // the callback delivery.
        mHandler = new Handler();

        try {
            //开始定位
            GPSLocation();
        } catch (Exception e) {
            // A failure here, such as a missing location permission, only unregisters the
            // listener, and no retry is scheduled.
            if (ObjectUtils.isNotEmpty(locationManager) && ObjectUtils.isNotEmpty(myLocationListener)) {
                locationManager.removeUpdates(myLocationListener);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tries the enabled providers in alphabetical order and returns the first cached fix, or null
     * when none has one. For example, [network, passive, gps] is tried as gps, network, passive.
     */
    private Location getLastKnownLocation(LocationManager locMgr) {
        Location lastLocaition = null;
        //获取所有可用的位置提供器
        List<String> providers=locMgr.getProviders(true);
        // The fused provider is removed, so only named providers are asked.
        if (providers.contains("fused")) {
            providers.remove("fused");
        }
        Collections.sort(providers);
        LogUtils.e("provider:" + GsonUtils.toJson(providers));
        for (String provider : providers) {
            Location l = locMgr.getLastKnownLocation(provider);
            if (!ObjectUtils.isEmpty(l)) {
                LogUtils.e(provider+"定位服务成功");
                return l;
            }
            LogUtils.e(provider+"定位服务不可用");

        }
        return lastLocaition;
    }

    /**
     * GPS定位
     */
    private void GPSLocation() {
        //获取最后已知位置，没有则3秒后重试
        Location location = getLastKnownLocation(locationManager);
        // Coordinates are stored as strings, and "" is appended to turn each double into a String.
        // The LocationEvent itself carries null.
        if (location != null) {
            String locationStr = "Longitude:" + location.getLongitude();
            locationStr = locationStr + "Latitude:" + location.getLatitude();
            LogUtils.e("Location:" + locationStr);
            AppConfig.getAppConfig(this).set("latitude", location.getLatitude() + "");
            AppConfig.getAppConfig(this).set("longitude", location.getLongitude() + "");
            EventBus.getDefault().post(new LocationEvent(null));
            // Reverse geocoding can block on the network, so it runs on a separate thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    toGeocoder(location);
                }
            }).start();
        } else {
            // The Handler is bound to the main looper, as it is created in onCreate. It retries
            // every 3000 ms with no limit until a fix is found or the service is destroyed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GPSLocation();
                }
            },3000);
            LogUtils.e("Location:Location为空");
            // The listener is unregistered on every failed attempt, in the same way as after a
            // success.
            if (ObjectUtils.isNotEmpty(locationManager) && ObjectUtils.isNotEmpty(myLocationListener)) {
                locationManager.removeUpdates(myLocationListener);
            }
        }
    }

    /**
     * Passes every non-null update to toGeocoder, on the thread that delivers the update.
     */
    class MyLocationListener implements LocationListener {
        //位置发生改变后调用
        @Override
        public void onLocationChanged(Location location) {
            if (ObjectUtils.isNotEmpty(location)) {
                toGeocoder(location);
            }
        }

        //provider被用户关闭后调用
        @Override
        public void onProviderDisabled(String provider) {

        }

        //provider被用户开启后调用
        @Override
        public void onProviderEnabled(String provider) {

        }

        //provider状态变化时调用
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }


    /**
     * Asks for at most one address. The fields start as empty strings, but the Address getters may
     * still return null.
     */
    private void toGeocoder(Location location) {
        try {
            //通过转换地理编码，获取具体地址信息
            double ng_la = location.getLatitude();
            double ng_lng = location.getLongitude();
            Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> myList = geoCoder.getFromLocation(ng_la, ng_lng, 1);

            // When no address is found, no callback fires, but the listener is still removed
            // below.
            if (ObjectUtils.isNotEmpty(myList) && myList.size() > 0) {

                Address mAddress = myList.get(0); //只要第一个地址
                String province = "";
                String city = "";
                String district = "";
                String featureName = "";
                String addressLine = "";
                if (ObjectUtils.isNotEmpty(mAddress)) {
                    province = mAddress.getAdminArea();//省
                    city = mAddress.getLocality();//市
                    district = mAddress.getSubLocality();//区、县
                    featureName = mAddress.getFeatureName();//不明
                    addressLine = mAddress.getAddressLine(0);//地址
                    LogUtils.e("AddressInfo", "province: " + province);
                    LogUtils.e("AddressInfo", "City: " + city);
                    LogUtils.e("AddressInfo", "area: " + district);
                    LogUtils.e("AddressInfo", "FeatureName: " + featureName);
                    LogUtils.e("AddressInfo", "Address Line: " + addressLine);
                }

                // The values are copied into final locals so the anonymous Runnable can capture
                // them.
                final String p = province, c = city, d = district, f = featureName;
                // Delivery is moved to the main thread, so the callback never runs on the
                // geocoding thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            // The feature name fills the callback's detail parameter, and the
                            // address line is only logged.
                            mCallBack.Location_Return(ng_la, ng_lng, p, c, d, f);
                        }
                    }
                });
            }
            if (ObjectUtils.isNotEmpty(locationManager) && ObjectUtils.isNotEmpty(myLocationListener)) {
                locationManager.removeUpdates(myLocationListener);
            }
        } catch (Exception e) {
            if (ObjectUtils.isNotEmpty(locationManager) && ObjectUtils.isNotEmpty(myLocationListener)) {
                locationManager.removeUpdates(myLocationListener);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Clears any pending retry and any undelivered callback, so neither runs after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (ObjectUtils.isNotEmpty(locationManager) && ObjectUtils.isNotEmpty(myLocationListener)) {
            locationManager.removeUpdates(myLocationListener);
        }
    }
}
