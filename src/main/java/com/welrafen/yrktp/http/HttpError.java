package com.welrafen.yrktp.http;

/**
 * 网络连接失败
 * 
 */
public enum HttpError {
	/**
	 * 取消
	 */
	CANCEL,
	/**
	 * 创建连接问题
	 */
	CONNECT_FAILED,
	/**
	 * 连接超时
	 */
	CONNECT_TIME_OUT,
	/**
	 * 服务器响应异常
	 */
	HTTP_RESPONSE_ERROR,
	/**
	 * 其他异常
	 */
	ERROR,OUT_OF_MEMORY
}
