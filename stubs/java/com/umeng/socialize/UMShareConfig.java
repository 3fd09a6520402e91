// Stand-in for Umeng share (com.umeng.socialize), a sign-in service that can't be had here.
// Written from the app's callers only.
package com.umeng.socialize;

public class UMShareConfig {
    /**
     * true: each getPlatformInfo signs in anew instead of reusing an earlier sign-in. The stand-in
     * never keeps a sign-in, so it behaves as if this were always true.
     */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
