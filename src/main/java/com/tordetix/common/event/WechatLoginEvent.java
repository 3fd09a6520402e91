package com.tordetix.common.event;

/**
 * A WeChat sign-in finished.
 */
public class WechatLoginEvent {
}
