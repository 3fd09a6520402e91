package com.tordetix.common.bean;

/**
 * Envelope of the rent (lease) API: errorCode 0 is success.
 */
public class RentResponse<T> {

    public int errorCode;
    public String errorMessage;
    public T data;

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
