/*
 * Request methods for HttpService; every one except GET and POST carries @Deprecated.
 */
package com.welrafen.yrktp.http;

/**
 * 请求方式
 *
 */
public enum HttpMethod {
    /** 返回实体为主 */
    GET,
    POST,
    /** 无返回实体为主 */
    @Deprecated
    HEAD,
    @Deprecated
    OPTIONS,
    @Deprecated
    PUT,
    @Deprecated
    DELETE,
    @Deprecated
    TARCE;
}
