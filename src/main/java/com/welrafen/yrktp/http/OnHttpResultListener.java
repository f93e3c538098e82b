package com.welrafen.yrktp.http;

/**
 * HttpService passes itself to request() and receives the outcome here.
 */
public interface OnHttpResultListener {

	/**
	 * http通信结果回调,由调用放进行类型转换
	 * @param success
	 * @param obj
	 */
	public void onHttpResult(boolean success,HttpData obj);
}
