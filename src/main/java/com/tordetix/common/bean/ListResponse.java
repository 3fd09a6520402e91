package com.tordetix.common.bean;

import java.io.Serializable;

/**
 * Status part of every envelope the backend sends: code 200 is success, 401 an expired token.
 * Subclasses declare their own message and payload fields.
 */
public class ListResponse implements Serializable {

    private static final int CODE_SUCCESS = 200;
    private static final int CODE_TOKEN_EXPIRED = 401;

    public int code;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isTokenExpired() {
        return code == CODE_TOKEN_EXPIRED;
    }
}
