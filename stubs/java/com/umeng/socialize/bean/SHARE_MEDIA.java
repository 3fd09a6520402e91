// Stand-in for Umeng share (com.umeng.socialize), a sign-in service that can't be had here.
// Written from the app's callers only.
package com.umeng.socialize.bean;

/** Platforms; the app signs in with WeChat only. */
public enum SHARE_MEDIA {
    WEIXIN
}
