package com.tordetix.common.bean;

import java.io.Serializable;

/**
 * Answer of the WeChat OAuth endpoints (sns/oauth2/access_token, sns/userinfo).
 */
public class WebchatLoginResult implements Serializable {
}
