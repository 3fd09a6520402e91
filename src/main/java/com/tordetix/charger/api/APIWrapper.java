/*
 * Singleton wrapper that sends each account, profile, feedback and wish-pile request to the shared
 * APIService from RetrofitUtil and returns its RxJava Flowable unchanged. Every method is a single
 * call to getAPIService(), so requests go through the certificate-pinned HTTPS client, not
 * getHTTPAPIService(). The only work done here is running password arguments through
 * CommonUtils.getMD5Text before they are sent. Callers pass raw passwords and must not transform
 * them first.
 */
package com.tordetix.charger.api;

import com.tordetix.charger.api.util.RetrofitUtil;
import com.tordetix.charger.entity.TokenEntity;
import com.tordetix.charger.entity.WishPileEntity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.middleware.util.CommonUtils;

import io.reactivex.Flowable;

import java.util.List;

public class APIWrapper extends RetrofitUtil {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile APIWrapper INSTANCE;

    /**
     * Created lazily on first call. The second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static APIWrapper getInstance() {
        if (INSTANCE == null) {
            synchronized (APIWrapper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new APIWrapper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only the password is transformed here. A fixed 1 goes in the third position, and imei and
     * registerId are passed as given.
     */
    public Flowable<Response<TokenEntity>> login(String username, String password,
                                                 String imei, String registerId) {
        return getAPIService().login(username, CommonUtils.getMD5Text(password), 1, imei, registerId);
    }

    public Flowable<Response> getVerifyCode(String username, String codeType, String timestamp, String sign) {
        return getAPIService().getVerifyCode(username, codeType, timestamp, sign);
    }

    public Flowable<Response<TokenEntity>> registerAccountWithWebchat(String username, String password, String code,
                                                                      String openId, String headImgUrl, String imei,
                                                                      String spitzname, String userMark, String registerId,
                                                                      String timestamp, String sign) {
        // timestamp and sign arrive already computed and pass through untouched, so nothing here
        // derives or checks the signature.
        return getAPIService().registerAccountWithWebchat(username, CommonUtils.getMD5Text(password), code, openId,
                headImgUrl, imei, spitzname, userMark, registerId, timestamp, sign);
    }

    public Flowable<Response<TokenEntity>> bindAccountWithWebchat(String username, String code, String openId) {
        return getAPIService().bindAccountWithWebchat(username, code, openId);
    }

    public Flowable<Response> resetPwd(String username, String password, String code) {
        return getAPIService().resetPwd(username, CommonUtils.getMD5Text(password), code);
    }

    public Flowable<Response> updatePwd(String token, String oldPassword, String password) {
        // Old and new passwords go through the same getMD5Text call that login and register use,
        // so all transformed values match.
        return getAPIService().updatePwd(token, CommonUtils.getMD5Text(oldPassword), CommonUtils.getMD5Text(password));
    }

    public Flowable<Response> logout(String token) {
        return getAPIService().logout(token);
    }

    public Flowable<Response<TokenEntity>> register(String username, String password, String code, String imei, String spitzname,
                                                    String userMark, String registerId, String timestamp, String sign) {

        // Same handling as registerAccountWithWebchat: only the password is transformed, and the
        // caller supplies timestamp and sign.
        return getAPIService().register(username, CommonUtils.getMD5Text(password), code, imei, spitzname, userMark, registerId,
                timestamp, sign);
    }

    public Flowable<Response> updateUserInfo(String token, Integer gender, String avatar, String nickname, String phone) {
        return getAPIService().updateUserInfo(token, gender, avatar, nickname, phone);
    }

    public Flowable<Response<UserInfo>> getUserInfo(String token) {
        return getAPIService().getUserInfo(token);
    }

    public Flowable<Response> sendFeedback(String token, String content) {
        return getAPIService().sendFeedback(token, content);
    }

    public Flowable<Response<List<WishPileEntity>>> getWishPileList(String token) {
        return getAPIService().getWishPileList(token);
    }

    /**
     * Coordinates are forwarded as raw doubles with no rounding or range check.
     */
    public Flowable<Response> saveWishPileInfo(String token, double latitude, double longitude, String place, String city) {
        return getAPIService().saveWishPileInfo(token, latitude, longitude, place, city);
    }

    public Flowable<Response> uploadWishPile(String token, int wishId) {
        return getAPIService().uploadWishPile(token, wishId);
    }

    public Flowable<Response> cancelWishPile(String token, int wishId) {
        return getAPIService().cancelWishPile(token, wishId);
    }
}
