/*
 * Callback through which HttpService delivers each request's outcome on the main thread.
 */
package com.welrafen.yrktp.http.service;

public interface HttpCallback<T> {
    /**
     * code,msg是http返回code,msg
     * data是指定类型的json字符串或自定义实体类
     */
    void onResult(boolean isResponsed, int code, String msg, T data);
}
