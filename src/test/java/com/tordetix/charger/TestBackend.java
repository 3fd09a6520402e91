package com.tordetix.charger;

import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.TokenEntity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.middleware.util.PreferencesUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The backend stand-in (backend.BackendServer in stubs/java) for tests. Robolectric loads test and app
 * classes again in each sandbox, so the server is reached through the system class loader: one server
 * and one store per JVM, on the port of the system property backend.port.
 */
public final class TestBackend {

    /** Login passwords of the seed users (see README.md). */
    private static final Map<String, String> SEED_PASSWORDS = new HashMap<>();

    static {
        SEED_PASSWORDS.put("13800138000", "123456");
        SEED_PASSWORDS.put("13900139000", "654321");
    }

    private TestBackend() {
    }

    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            Class<?> server = Class.forName("backend.BackendServer", true, ClassLoader.getSystemClassLoader());
            Method m = server.getMethod(name, types);
            return m.invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("backend stand-in: " + name + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("backend stand-in not on the class path", e);
        }
    }

    /**
     * Starts the stand-in on backend.port unless it runs already; returns the port. The app's EventBus
     * outlives a test in its sandbox, so it is replaced: screens of earlier tests take no events of this one.
     */
    public static int start() {
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        int port = Integer.getInteger("backend.port", 18080);
        return (Integer) call("startOnce", new Class<?>[]{int.class}, port);
    }

    /** Back to the seed data. */
    public static void reset() {
        call("reset", new Class<?>[0]);
    }

    /** The last SMS code the stand-in "sent" to the phone, or null. */
    public static String smsCode(String phone) {
        return (String) call("lastSmsCode", new Class<?>[]{String.class}, phone);
    }

    /** Moves the stand-in's clock forward: running charges grow, reservations fall due. */
    public static void advance(long ms) {
        call("advance", new Class<?>[]{long.class}, ms);
    }

    /** Sets a stand-in switch, e.g. setting("versionCode", "91"); reset() clears them. */
    public static void setting(String key, String value) {
        call("setting", new Class<?>[]{String.class, String.class}, key, value);
    }

    /** Logs a seed user (13800138000 / 13900139000) in; see {@link #login(String, String)}. */
    public static String login(String phone) {
        String password = SEED_PASSWORDS.get(phone);
        if (password == null) {
            throw new IllegalArgumentException("no seed password for " + phone + ": use login(phone, password)");
        }
        return login(phone, password);
    }

    /**
     * Logs in through the app's own APIWrapper against the stand-in and stores token, rent token and
     * profile in AppApplication as LoginActivity does; returns the token.
     */
    public static String login(String phone, String password) {
        Response<TokenEntity> response = APIWrapper.getInstance().login(phone, password, "test-imei", "test-push-id")
                .blockingFirst();
        if (!response.isSuccess() || response.data == null) {
            throw new IllegalStateException("login of " + phone + " failed: " + response.message);
        }
        AppApplication app = AppApplication.getInstance();
        UserInfo userInfo = new UserInfo();
        userInfo.user_id = phone;
        userInfo.password = password;
        userInfo.token = response.data.token;
        userInfo.carToken = response.data.carToken;
        app.saveLoginUserInfo(userInfo);
        PreferencesUtils.putBoolean(app, "preferences_login_merge", true);
        Response<UserInfo> info = APIWrapper.getInstance().getUserInfo(response.data.token).blockingFirst();
        if (info.isSuccess() && info.data != null) {
            app.saveUserInfo(info.data);
        }
        return response.data.token;
    }
}
