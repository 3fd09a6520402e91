/*
 * Location service built on the AMap SDK. On API 26 and above it runs in the foreground. Each
 * start command lazily creates one AMapLocationClient, which has this service as its listener.
 * Every successful fix updates the app's city, posts a LocationEvent carrying the fix, and stores
 * the latitude and longitude as strings in AppConfig.
 */
package com.tordetix.charger.components;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.BuildConfig;
import com.tordetix.common.util.Logger;
import com.tordetix.map.LocationEvent;
import com.tordetix.middleware.AppConfig;

import org.greenrobot.eventbus.EventBus;

public class LocationServiceOld extends Service implements AMapLocationListener {
    /**
     * Used as the notification channel id for the foreground notification.
     */
    public static final String CHANNEL_ID_LOCATION = "com.tordetix.trip";

    public AMapLocationClient mlocationClient = null;
    private AMapLocationClientOption mapLocationClientOption = null;
    private String latitude, longitude;
    private LatLonPoint latLonPoint;

    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 the service goes to the foreground with notification id 1 so it can keep
        // running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID_LOCATION)
                    .setSmallIcon(getApplicationInfo().icon).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand may be called many times, and initLocation's null check makes sure only
        // one client is created.
        initLocation();/**定位*/
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only error code 0 counts as a fix, and any other code is ignored.
            if (aMapLocation.getErrorCode() == 0) {
                latitude = String.valueOf(aMapLocation.getLatitude());
                longitude = String.valueOf(aMapLocation.getLongitude());
                if (null == latLonPoint) {
                    latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                } else {
                    if (String.valueOf(aMapLocation.getLatitude()).equals(latLonPoint.getLatitude()) && String.valueOf(aMapLocation.getLongitude()).equals(latLonPoint.getLongitude())) {
                        latLonPoint = null;
                    } else {
                        latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    }
                }
                // The city, the event and the stored coordinates are all updated for every
                // successful fix.
                AppApplication.getInstance().setCity(aMapLocation.getCity());
                EventBus.getDefault().post(new LocationEvent(aMapLocation));
                Logger.gLog().d("LocationService==>onLocationChanged: " + aMapLocation.getAddress());
                AppConfig.getAppConfig(this).set("latitude", latitude);
                AppConfig.getAppConfig(this).set("longitude",longitude);
            }
        }
    }
    /**
     * 初始化定位
     *
     */
    private void initLocation() {
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            mapLocationClientOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            if (BuildConfig.IS_VIVO_CHANNEL) {
                mapLocationClientOption.setOnceLocation(true);
            } else {
                mapLocationClientOption.setInterval(2 * 2000);
            }
            mlocationClient.setLocationOption(mapLocationClientOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为1000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            // 启动定位
            mlocationClient.startLocation();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("service", "service is destroyed!");
    }
}
