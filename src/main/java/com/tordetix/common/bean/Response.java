package com.tordetix.common.bean;

/**
 * Envelope of a single result: status code (see ListResponse), message and payload. infoCode
 * carries an extra hint on a failed login (2: use SMS login, 10: not registered).
 */
public class Response<T> extends ListResponse {

    public String message;
    public T data;
    public int infoCode;
}
