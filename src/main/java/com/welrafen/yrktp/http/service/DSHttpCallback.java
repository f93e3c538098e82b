/*
 * Routes on the transport flag alone: any response, whatever its status code, goes to onSuccess,
 * which does nothing unless overridden, and a failure shows the message as a toast.
 */
package com.welrafen.yrktp.http.service;

import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.utils.ToastUtil;

public class DSHttpCallback<T> implements HttpCallback<T> {
    @Override
    public void onResult(boolean isResponsed, int statusCode, String message, T data) {
        if (isResponsed) {
            onSuccess(data);
        } else {
            onFail(message);
        }
    }

    public void onSuccess(T data) {

    }

    public void onFail(String message) {
        ToastUtil.show(MirApplication.getInstance().getApplicationContext(), message);
    }
}
