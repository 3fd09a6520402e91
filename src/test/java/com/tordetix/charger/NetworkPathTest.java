/*
 * Calls the app's network layer directly, APIWrapper and the Retrofit service from RetrofitUtil,
 * blocking on each observable with blockingFirst against a TestBackend started and reset before
 * every test. It covers password and SMS-code login, how an expired token differs from a guest
 * request, a second service host, the splash advert download and the Gson default adapters.
 * Results are judged by the response's isSuccess, isTokenExpired, message and infoCode fields.
 */
package com.tordetix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.api.util.IntegerDefaultAdapter;
import com.tordetix.charger.api.util.RetrofitUtil;
import com.tordetix.charger.api.util.StringDefaultAdapter;
import com.tordetix.charger.entity.ChargerCustomerEntity;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.TokenEntity;
import com.tordetix.charger.utils.AsyncTaskUtils;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.common.util.ApiUtil;
import com.tordetix.middleware.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** The network path of the app against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPathTest {

    private static final String SEED = "13800138000";

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.reset();
    }

    @Test
    public void loginThroughApiWrapperReturnsATokenTheBackendAccepts() {
        // The right password for SEED gives a 32-character token and pwStatus 1; the SMS test
        // shows a code-only account gets 0.
        Response<TokenEntity> login = APIWrapper.getInstance().login(SEED, "123456", "imei", "push").blockingFirst();
        assertTrue(login.message, login.isSuccess());
        assertEquals(32, login.data.token.length());
        assertEquals(1, login.data.pwStatus);

        // The token from login is used as is to fetch the same user's profile.
        Response<UserInfo> info = APIWrapper.getInstance().getUserInfo(login.data.token).blockingFirst();
        assertTrue(info.isSuccess());
        assertEquals(SEED, info.data.phone);
        assertEquals("测试用户", info.data.nickname);
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAnswerTheBackendsMessage() {
        // A wrong password fails without counting as an expired token and carries the backend's
        // own message; an unknown phone fails with its infoCode.
        Response<TokenEntity> wrong = APIWrapper.getInstance().login(SEED, "654321", "imei", "push").blockingFirst();
        assertFalse(wrong.isSuccess());
        assertFalse(wrong.isTokenExpired());
        assertEquals("账号或密码错误", wrong.message);

        Response<TokenEntity> unknown = APIWrapper.getInstance().login("13700000001", "123456", "i", "p").blockingFirst();
        assertFalse(unknown.isSuccess());
        assertEquals(10, unknown.infoCode);
    }

    @Test
    public void loggedOutTokenIsExpiredWhileAGuestOnlyFails() {
        String token = TestBackend.login(SEED);
        // After logout the same token is reported as expired both by APIWrapper and by a list
        // endpoint with its own response type.
        assertTrue(APIWrapper.getInstance().logout(token).blockingFirst().isSuccess());

        Response<UserInfo> afterLogout = APIWrapper.getInstance().getUserInfo(token).blockingFirst();
        assertTrue(afterLogout.isTokenExpired());
        CommonListResponse<ChargerOrderEntity> list =
                RetrofitUtil.getAPIService().getOrderList(token, null, 1).blockingFirst();
        assertTrue(list.isTokenExpired());

        // A null token is only unsuccessful, not expired, and the site search still succeeds
        // without a token.
        Response<UserInfo> guest = APIWrapper.getInstance().getUserInfo(null).blockingFirst();
        assertFalse(guest.isSuccess());
        assertFalse(guest.isTokenExpired());
        assertTrue(RetrofitUtil.getAPIService().screeningSite(null, 116.40, 39.90, 1000.0).blockingFirst().isSuccess());
    }

    @Test
    public void smsCodeLoginOpensAnAccountWithoutPasswordAndRefusesAWrongCode() {
        String phone = "13600136000";
        // The signature covers the parameters set on ApiUtil, so username and codeType must be set
        // before signChargeHttpParams.
        ApiUtil.setParam("username", phone);
        ApiUtil.setParam("codeType", "1");
        String sign = ApiUtil.signChargeHttpParams();
        assertTrue(APIWrapper.getInstance().getVerifyCode(phone, "1", ApiUtil.getTimeStamp(), sign)
                .blockingFirst().isSuccess());
        // TestBackend exposes the code it sent, so the test can use the real code and build a
        // wrong one.
        String code = TestBackend.smsCode(phone);
        // Any code other than the real one will do: if the real code is 000000 the wrong one is
        // 111111, otherwise 000000.
        String wrongCode = code.equals("000000") ? "111111" : "000000";

        Response<TokenEntity> refused = RetrofitUtil.getAPIService()
                .loginByCode(phone, wrongCode, 1, "imei", "push", "1", ApiUtil.getTimeStamp(), sign).blockingFirst();
        assertEquals("验证码错误", refused.message);
        Response<TokenEntity> ok = RetrofitUtil.getAPIService()
                .loginByCode(phone, code, 1, "imei", "push", "1", ApiUtil.getTimeStamp(), sign).blockingFirst();
        assertTrue(ok.isSuccess());
        // An account opened by SMS code has pwStatus 0, unlike the password account's 1.
        assertEquals(0, ok.data.pwStatus);
    }

    @Test
    public void phpServiceHostIsReachedThroughTheProxy() {
        CommonListResponse<ChargerCustomerEntity> list =
                RetrofitUtil.getAPIService().getServerList(2, "116.40,39.90").blockingFirst();
        assertTrue(list.isSuccess());
        assertFalse(list.data.list.isEmpty());
    }

    @Test
    public void splashAdvertImageIsDownloadedToAFile() {
        AppApplication app = AppApplication.getInstance();
        AsyncTaskUtils.checkAdVersion(app);
        // Polls for up to 5 seconds, running queued main-looper work on each pass so the
        // download's callbacks can store their result.
        long end = System.currentTimeMillis() + 5000;
        String path = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            path = PreferencesUtils.getString(app, "advert_image_url");
            // the app may fetch the image twice at once (into the same folder): wait for the file it keeps
            if (path != null && path.endsWith(".png") && new File(path).length() > 8) {
                break;
            }
            sleep();
        }
        assertNotNull(path);
        File file = new File(path);
        assertTrue(path, file.isFile());
        // The downloaded advert's id is stored as 1; the default of -1 would show nothing was
        // saved.
        assertEquals(1, PreferencesUtils.getInt(app, "advert_id", -1));
        assertTrue(file.length() > 8);
    }

    @Test
    public void gsonAdaptersTurnNullAndEmptyIntoDefaults() {
        // With these adapters, null becomes an empty string, the number 3 becomes the string 3, an
        // empty string becomes Integer 0 and the string 1 becomes int 1.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringDefaultAdapter())
                .registerTypeAdapter(Integer.class, new IntegerDefaultAdapter())
                .registerTypeAdapter(int.class, new IntegerDefaultAdapter())
                .create();
        UserInfo u = gson.fromJson(
                "{\"nickname\":null,\"avatarId\":3,\"gender\":\"\",\"pwStatus\":\"1\",\"phone\":\"138\"}", UserInfo.class);
        assertEquals("", u.nickname);
        assertEquals("3", u.avatarId);
        assertEquals(Integer.valueOf(0), u.gender);
        assertEquals(1, u.pwStatus);
        // A JSON null for an Integer field also reads as 0 instead of null.
        assertEquals(Integer.valueOf(0), gson.fromJson("{\"gender\":null}", UserInfo.class).gender);
        try {
            // Text that is not a number still fails with JsonSyntaxException instead of turning
            // into a default.
            gson.fromJson("{\"pwStatus\":\"yes\"}", UserInfo.class);
            throw new AssertionError("a non-number must not be read as an int");
        } catch (JsonSyntaxException expected) {
            // the subscriber reports it as a data error
        }
    }

    /**
     * Waits 20 ms between polls; an interrupt is not swallowed but re-set on the thread.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
