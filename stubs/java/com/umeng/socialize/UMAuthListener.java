// Stand-in for Umeng share (com.umeng.socialize), a sign-in service that can't be had here.
// Written from the app's callers only.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/** Result of UMShareAPI.getPlatformInfo; action is 2, a profile (sign-in) request. */
public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
