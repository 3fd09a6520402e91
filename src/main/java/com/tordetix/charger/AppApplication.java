package com.tordetix.charger;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.google.gson.Gson;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tordetix.charger.entity.ChargingEntity;
import com.tordetix.charger.event.UpgradeEvent;
import com.tordetix.common.GlobalApplication;
import com.tordetix.common.bean.UserAuthEntity;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.middleware.AppConfig;
import com.tordetix.middleware.util.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: keeps the session (token and user info, persisted across starts), the charging
 * order in progress, the map filter, the rent-module state and the city, and starts the SDKs once
 * the user has agreed to the privacy policy (dealyInit).
 */
public class AppApplication extends GlobalApplication {

    private static final String PROPERTIES = "app_properties";
    private static final String KEY_USER_INFO = "user.info";

    private static AppApplication instance;
    private static ChargingEntity chargingEntity;
    private static Map<String, String> filter = new HashMap<>();
    private static String groundLockOrder;

    private UserAuthEntity rentUserAuth;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Fresco's SoLoader reads nativeLibraryDir, which a host without native libraries leaves unset.
        if (getApplicationInfo().nativeLibraryDir == null) {
            getApplicationInfo().nativeLibraryDir = getFilesDir().getAbsolutePath();
        }
        // After the consent of an earlier start; the first start calls dealyInit from WelcomeActivity.
        if (PreferencesUtils.getBoolean(this, "sp_privacy", false)) {
            dealyInit();
        }
    }

    public static AppApplication getInstance() {
        return instance;
    }

    /**
     * Third-party SDKs start only after the privacy consent (WelcomeActivity).
     */
    public void dealyInit() {
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
        JPushInterface.init(this);
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {
                UpgradeEvent event = new UpgradeEvent();
                event.mInfo = strategy;
                EventBus.getDefault().post(event);
            }
        };
    }

    private SharedPreferences properties() {
        return getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE);
    }

    public String getProperty(String key) {
        if ("user.token".equals(key)) {
            return getToken();
        }
        return properties().getString(key, null);
    }

    public void setProperty(String key, String value) {
        if ("user.token".equals(key)) {
            setToken(value);
            return;
        }
        properties().edit().putString(key, value).apply();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * The user id of the PHP and chat services: the phone number the user logged in with; after a WeChat
     * sign-in, which stores none, the stored profile's phone.
     */
    public String getUserId_2() {
        String userId = getProperty("user.user_id");
        return TextUtils.isEmpty(userId) ? getUserInfo().phone : userId;
    }

    /**
     * Stores what a login answers: token, rent token, login id and password.
     */
    public void saveLoginUserInfo(UserInfo userInfo) {
        setToken(userInfo.token);
        setRentToken(userInfo.carToken);
        setProperty("user.user_id", userInfo.user_id);
        setProperty("user.password", userInfo.password);
    }

    /**
     * Stores the profile that getUserInfo answers; the token of the session stays. A profile edit
     * (UserInfoActivity: no phone, the masked phone label as username) changes only nickname, gender and
     * avatar of the stored profile.
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (TextUtils.isEmpty(userInfo.phone)) {
            UserInfo stored = getUserInfo();
            stored.spitzname = userInfo.spitzname;
            stored.gender = userInfo.gender;
            stored.avatarId = userInfo.avatarId;
            userInfo = stored;
        }
        setProperty(KEY_USER_INFO, new Gson().toJson(userInfo));
        setProperty("user.pwStatus", String.valueOf(userInfo.pwStatus));
    }

    /**
     * The stored profile with the session's login id, tokens and payment-password status; after a logout only
     * the last login id.
     */
    public UserInfo getUserInfo() {
        String json = getProperty(KEY_USER_INFO);
        UserInfo userInfo = json == null ? new UserInfo() : new Gson().fromJson(json, UserInfo.class);
        String pwStatus = getProperty("user.pwStatus");
        if (pwStatus != null) {
            userInfo.pwStatus = Integer.parseInt(pwStatus);
        }
        userInfo.user_id = getProperty("user.user_id");
        userInfo.token = getToken();
        userInfo.carToken = getRentToken();
        return userInfo;
    }

    public String getAvatarId() {
        return getUserInfo().avatarId;
    }

    public void updatePhone(String phone) {
        setProperty("user.user_id", phone);
        UserInfo userInfo = getUserInfo();
        userInfo.phone = phone;
        userInfo.username = phone;
        saveUserInfo(userInfo);
    }

    public void logout() {
        setToken(null);
        setRentToken(null);
        String userId = getUserId_2();
        properties().edit().clear().putString("user.user_id", userId).apply();
        rentUserAuth = null;
        chargingEntity = null;
    }

    public UserAuthEntity getRentUserAuth() {
        return rentUserAuth;
    }

    public void setRentUserAuth(UserAuthEntity rentUserAuth) {
        this.rentUserAuth = rentUserAuth;
    }

    public String getCity() {
        return properties().getString("user.city", "");
    }

    public void setCity(String city) {
        properties().edit().putString("user.city", city).apply();
    }

    public String getLat() {
        return AppConfig.getAppConfig(this).get("latitude");
    }

    public String getLng() {
        return AppConfig.getAppConfig(this).get("longitude");
    }

    public static ChargingEntity getChargingEntity() {
        return chargingEntity;
    }

    public static void setChargingEntity(ChargingEntity entity) {
        chargingEntity = entity;
    }

    public static Map<String, String> getFilter() {
        return filter;
    }

    public static void setFilter(Map<String, String> map) {
        filter = map;
    }

    public static void clearFilter() {
        filter = new HashMap<>();
    }

    public static String getGroundLockOrder() {
        return groundLockOrder;
    }

    public static void setGroundLockOrder(String order) {
        groundLockOrder = order;
    }
}
