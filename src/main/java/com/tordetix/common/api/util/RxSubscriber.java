/*
 * Adapts DisposableSubscriber so that subclasses implement just _onNext and _onError. onNext
 * forwards the value. onError logs the throwable and maps it to one message string. onComplete
 * does nothing, so a stream that ends with no value triggers neither callback.
 */
package com.tordetix.common.api.util;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.tordetix.common.api.ApiException;
import com.tordetix.common.util.Logger;
import com.tordetix.common.util.NetUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.subscribers.DisposableSubscriber;
import retrofit2.HttpException;

/**
 * Subscriber of API calls: a result goes to _onNext, any failure to _onError with a message for
 * the user (the server's message for an ApiException, else a network or data error text).
 */
public abstract class RxSubscriber<T> extends DisposableSubscriber<T> {

    /**
     * Texts handed to _onError for the user to see.
     */
    static final String MSG_NO_NETWORK = "网络不可用，请检查网络设置";
    static final String MSG_TIMEOUT = "网络连接超时，请稍后重试";
    static final String MSG_CONNECT = "连接服务器失败，请稍后重试";
    static final String MSG_SERVER = "服务器繁忙，请稍后重试";
    static final String MSG_DATA = "数据解析错误";
    static final String MSG_UNKNOWN = "请求失败，请稍后重试";

    private final Context mContext;

    public RxSubscriber(Context context) {
        this.mContext = context;
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        Logger.gLog().e(e);
        _onError(errorMessage(e));
    }

    @Override
    public void onComplete() {
    }

    /**
     * Order matters: timeout, connect and unknown-host exceptions are all IOExceptions, so they
     * are tested before the generic IOException branch. A null context falls to MSG_CONNECT.
     */
    private String errorMessage(Throwable e) {
        if (e instanceof ApiException) {
            return e.getMessage();
        }
        if (e instanceof SocketTimeoutException) {
            return MSG_TIMEOUT;
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return mContext != null && !NetUtil.isNetConnected(mContext) ? MSG_NO_NETWORK : MSG_CONNECT;
        }
        if (e instanceof HttpException) {
            return MSG_SERVER;
        }
        if (e instanceof JsonParseException) {
            return MSG_DATA;
        }
        if (e instanceof IOException) {
            return MSG_CONNECT;
        }
        return MSG_UNKNOWN;
    }

    public abstract void _onNext(T t);

    public abstract void _onError(String msg);
}
