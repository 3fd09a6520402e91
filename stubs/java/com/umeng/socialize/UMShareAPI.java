// Stand-in for Umeng share (com.umeng.socialize.UMShareAPI), the WeChat sign-in service, which
// can't be had here. Written from the app's callers only. getPlatformInfo(WEIXIN) does not talk
// to WeChat: it completes with the identity given by these settings (Java system properties):
//   stub.wechat.openid    WeChat openid; when unset or empty, WeChat counts as not installed and
//                         the listener gets onError("not installed")
//   stub.wechat.unionid   unionid (default: "union-" + openid)
//   stub.wechat.name      nickname (default: "WeChat user")
//   stub.wechat.iconurl   avatar URL (default: "")
// The data map holds openid, unionid, uid (= unionid), name, iconurl and profile_image_url
// (= iconurl). The result comes on the main thread after the call returns, like a real sign-in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** Action code passed to UMAuthListener for a profile (sign-in) request. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** The only setting (sign in anew each time) is what the stand-in always does. */
    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        final String openid = System.getProperty("stub.wechat.openid", "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(openid)) {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new Throwable("没有安装应用 (WeChat not installed: stub.wechat.openid is not set)"));
                    return;
                }
                String unionid = System.getProperty("stub.wechat.unionid", "union-" + openid);
                String iconurl = System.getProperty("stub.wechat.iconurl", "");
                Map<String, String> data = new HashMap<>();
                data.put("openid", openid);
                data.put("unionid", unionid);
                data.put("uid", unionid);
                data.put("name", System.getProperty("stub.wechat.name", "WeChat user"));
                data.put("iconurl", iconurl);
                data.put("profile_image_url", iconurl);
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** The sign-in here never leaves the app, so no activity result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
