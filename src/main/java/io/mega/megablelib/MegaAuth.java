/*
 * Holds static credentials, package name and server URL shared across the library, plus a
 * two-outcome async callback interface.
 */
package io.mega.megablelib;

public class MegaAuth {
    public static String secretId;
    public static String secretKey;
    public static String packageName;
    public static String serverUrl;

    /**
     * 异步调用的回调接口
     *
     * @param <T> 成功返回对象
     */
    public interface Callback<T> {
        void onSuccess(T data);
        void onFail(String errorInfo);
    }
}
