package com.tordetix.common.event;

/**
 * The user changed: type 0 login state or profile changed, 1 user info loaded after login.
 */
public class UserInfoEvent {
    public int type;

    public UserInfoEvent(int type) {
        this.type = type;
    }
}
