/*
 * Obtains location permission and, once it is granted, starts LocationService and relays fixes to
 * an OnLocationListener. The constructor checks the fine and coarse permissions. If they are
 * granted it starts the service at once. Otherwise, unless a refusal was stored in preferences, it
 * builds an explanation dialog whose confirm button requests the permissions. A listener must be
 * set before the first fix arrives.
 */
package com.tordetix.charger.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.LogUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tordetix.charger.BuildConfig;
import com.tordetix.charger.components.LocationService;
import com.tordetix.middleware.util.PreferencesUtils;

import java.util.List;

public class MyLocationManager implements LocationService.LocationCallBack {
    /**
     * Held for the manager's lifetime; it is used for the dialog, the permission request,
     * preferences and starting the service.
     */
    private Activity context;
    private String[] stringsLocation = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private OnLocationListener onLocationListener;

    /**
     * Only built when permission is missing and no earlier refusal is stored; otherwise it stays
     * null.
     */
    private AlertDialog mDialog;  //授权说明弹窗

    public MyLocationManager(Activity context) {
        this.context=context;
        if (!XXPermissions.isGranted(context, stringsLocation)) {
            LogUtils.e("无定位权限");
            // Once this flag is true, the dialog is never built again. The service then starts
            // here only if a later construction finds the permissions already granted.
            if (!PreferencesUtils.getBoolean(context, "preferences_donotaskagain_location", false)) {
                mDialog = new AlertDialog.Builder(context)
                        .setTitle("位置信息权限使用说明")
                        .setMessage("为确保你能获取充电桩距离信息，需要获取你的位置信息权限。允许后，你可以随时通过手机系统设置对授权进行管理。")
                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener reads mDialog when clicked, and by then create()
                                // has assigned it.
                                doMainPermission();
                                mDialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mDialog.dismiss();
                            }
                        })
                        .create();
                // When IS_VIVO_CHANNEL is true, the dialog is created but not shown, so no
                // permission request starts from this constructor.
                if (!BuildConfig.IS_VIVO_CHANNEL) {
                    mDialog.show();
                }
            }
        } else {
            LogUtils.e("有定位权限");
            initData();
        }
    }

    @Override
    public void Location_Return(double Location_latitude, double Location_longitude, String province, String city, String area, String detail) {
        // Forwards each fix unchanged; onLocationListener must already be set, or this call throws
        // NullPointerException.
        onLocationListener.OnLocation(Location_latitude,Location_longitude, province, city, area, detail);
    }

    public interface OnLocationListener {
        void OnLocation(double latitude, double longitude, String province, String city, String area, String detail);
    }

    public void setOnLocationListener(OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
    }


    /**
     * 动态申请定位权限
     */
    private void doMainPermission() {
        XXPermissions.with(context)
                .permission(stringsLocation)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        LogUtils.e("doMainPermission -allGranted=" + allGranted);
                        // A partial grant, with only one of the two permissions, is treated like a
                        // denial and stops future prompts.
                        if (allGranted) {
                            initData();
                        } else {
                            PreferencesUtils.putBoolean(context, "preferences_donotaskagain_location", true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        LogUtils.e("doMainPermission -doNotAskAgain=" + doNotAskAgain);
                        // Any denial stores the flag, whether or not the system's do-not-ask-again
                        // option was chosen.
                        PreferencesUtils.putBoolean(context, "preferences_donotaskagain_location", true);
                    }
                });
    }


    private void initData() {

        // setCallback goes to this locally built instance, while startService lets the system
        // create the running service object.
        LocationService locationService = new LocationService();  //初始化定位
        locationService.setCallback(MyLocationManager.this);
        //启动定位服务
        Intent intent = new Intent(context, LocationService.class);
        // Starting an already running service does not create a second instance.
        context.startService(intent);

    }
}
