/*
 * Builds request signatures from a shared static parameter map. Callers add entries with setParam,
 * then call signHttpParams or signChargeHttpParams. That call stamps the current time, joins the
 * parameters in descending key order and appends a 16-character user segment plus the timestamp.
 * It then URL-encodes and MD5-hashes the result and clears the map. The timestamp of the last
 * signature stays readable through getTimeStamp, and separate helpers turn a map into a
 * URL-encoded query string or check whether the messaging app is installed.
 */
package com.tordetix.common.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tordetix.common.GlobalApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class ApiUtil {

    /**
     * Shared across all callers; both sign methods clear it in a finally block, so every parameter
     * must be set again before the next signature.
     */
    public static ArrayMap<String, String> paramMap = new ArrayMap<>();

    public static void setParam(String key, String value) {
        paramMap.put(key,value);
    }

    /**
     * Written only by the two sign methods, so it is null until the first signature has been made.
     */
    private static String timeStamp;

    public static String getTimeStamp() {
        return timeStamp;
    }

    public static String getUserId(){
        return GlobalApplication.getInstance().getRentToken();
    }

    private static String USER_ID_DEFAULT = "YOUR_DEFAULT_USER_ID";

    public static boolean isWXAppInstalledAndSupported(Context context) {
        // The client is created without an app ID and registered afterwards; only installation is
        // checked.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        return msgApi.isWXAppInstalled();
    }

    /**
     * 将map参数转化为key=value&key=value这种形式
     *
     * @param request 参数
     * @return 拼接好的字符串
     */
    public static final String paramMapToString(Map<String, String> request) {
        // A null map gives null and an empty map gives an empty string; a null key or value makes
        // URLEncoder throw, and the catch turns that into a null result.
        if (null != request) {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, String>> iter = request.entrySet().iterator();
            try {
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    // The separator is added only when another entry follows, so the string never
                    // ends with '&'.
                    if (iter.hasNext()) {
                        sb.append('&');
                    }
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 用户的唯一标识，由rent_token截取；token为空或过短时使用默认标识的MD5值。
     */
    private static String getSubUserID(String rent_token) {
        String subUserID;
        // A token shorter than 24 characters has no index 24, so it falls back to the hash of the
        // default ID; a 30-character token instead yields its characters at indices 8 through 23.
        if (TextUtils.isEmpty(rent_token) || rent_token.length() < 24) {
            subUserID = MD5Util.MD5Encode(USER_ID_DEFAULT, null);
        } else {
            subUserID = rent_token;
        }
        // 取第8到第24位之间的16个字符
        return subUserID.substring(8, 24);
    }

    /**
     * 签名前的待签名数据的时间戳，要传入签名方法中。这里是当前时间戳如：1377851855863。（13位）
     */
    public static String getCurrentTimeStamp() {
        return String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * 因为参数有多个，所以要将所有参数按照参数名的倒序重新拼接
     */
    private static StringBuilder getDescendParam(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            // The TreeSet iterates keys in ascending order and each pair is inserted at the front,
            // which reverses them: for {a=1, b=2} the builder becomes "a=1&" then "b=2&a=1&",
            // keeping a trailing '&' before the caller's suffix; a null value is written as
            // "null".
            TreeSet<String> set = new TreeSet<String>(params.keySet());
            for (String key : set) {
                builder.insert(0, "&");
                builder.insert(0, key + '=' + params.get(key));
            }
        }
        return builder;
    }

    /**
     * 对http方式的参数进行签名，返回签名串
     */
    public static String signHttpParams() {
        // The timestamp enters the map before the join, so it is signed as a parameter and also
        // appended again after the user segment.
        setParam("timestamp",timeStamp = getCurrentTimeStamp());
        String sign = getDescendParam(paramMap).append(getSubUserID(getUserId()) + timeStamp)
                .toString();
        String signString = null;
        try {
            signString = MD5Util.MD5Encode(URLEncoder.encode(sign, "UTF-8"),"");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Clearing in finally empties the map even when encoding fails and null is returned.
            paramMap.clear();
        }
        return signString;
    }

    /**
     * 对http方式的参数进行签名（使用默认用户标识），返回签名串
     */
    public static String signChargeHttpParams() {
        setParam("timestamp",timeStamp = getCurrentTimeStamp());
        // Passing null always takes the default-ID branch, so this signature does not depend on
        // the stored token.
        String sign = getDescendParam(paramMap).append(getSubUserID(null) + timeStamp)
                .toString();
        String signString = null;
        try {
            signString = MD5Util.MD5Encode(URLEncoder.encode(sign, "UTF-8"),"");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            paramMap.clear();
        }
        return signString;
    }
}
