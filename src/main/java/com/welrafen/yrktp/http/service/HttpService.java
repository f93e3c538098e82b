/*
 * Builds and runs one HTTP request through a fluent chain. A factory or constructor picks JSON
 * POST or form mode, and the add methods fill shared fields: URL, headers, params, progress text
 * and result type. execute stores the callback and calls doExecute, which serialises params, shows
 * the optional progress dialog and hands this object to the inherited request as listener. The
 * inherited code reports back through onHttpResult, which dismisses the dialog, turns the response
 * into code, msg and data, and runs the callback on the main thread.
 */
package com.welrafen.yrktp.http.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.BaseResponse;
import com.welrafen.yrktp.http.HttpConnect;
import com.welrafen.yrktp.http.HttpData;
import com.welrafen.yrktp.http.HttpError;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.OnHttpResultListener;
import com.welrafen.yrktp.utils.JsonUtil;
import com.welrafen.yrktp.utils.NetUtil;
import com.welrafen.yrktp.utils.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpService extends HttpConnect implements OnHttpResultListener {
    private Context context;
    private ProgressDialog mProgressDialog;
    private String progressContent;
    private boolean cancelable = true;
    private HttpCallback callback;
    /**
     * Holds either a Class or a TypeToken; while it stays String.class, onHttpResult does not
     * parse anything into data.
     */
    private Object responseInfoType = String.class;
    /**
     * When false, onHttpResult hands the raw response text to the callback with code -1 and no
     * message.
     */
    private boolean needParseJson = true;
    /**
     * Either a Map built by addParam(key, value) or any object set by addParam(Object);
     * createPostParams serialises it.
     */
    private Object params;
    private boolean jsonPost = true;

    public static HttpService create(Context context) {
        return new HttpService(context);
    }

    public static HttpService create(Context context, HttpMethod httpMethod) {
        return new HttpService(context, httpMethod);
    }

    public HttpService(Context context) {
        this(context, null);
    }

    public HttpService(Context context, HttpMethod httpMethod) {
        this.context = context;
        HttpData data = newInstance();
        setHttpData(data);
        // A null method means JSON mode: POST with JSON content-type and accept headers. An
        // explicit method turns off jsonPost, so params are form-encoded and no content-type
        // header is added.
        if (httpMethod == null) {
            addHead("Content-type", "application/json");
            addHead("Accept", "application/json");
            data.setHttpMethod(HttpMethod.POST);
        } else {
            jsonPost = false;
            data.setHttpMethod(httpMethod);
        }
    }

    private synchronized static HttpData newInstance() {
        return new HttpData();
    }

    public HttpService addUrl(String url) {
        // When offline, the URL is left unset and only a toast is shown; the chain and a later
        // execute still run.
        if (NetUtil.isNetworkConnected(context)) {
            getHttpData().setUrl(url);
        } else {
            ToastUtil.longToast(context, "您没有网络，请打开网络！");
        }
        return this;
    }

    public HttpService setNeedParseJson(boolean needParseJson) {
        this.needParseJson = needParseJson;
        return this;
    }

    public HttpService addResponseInfoTypeToken(TypeToken type) {
        this.responseInfoType = type;
        return this;
    }

    public HttpService addResponseInfoClass(Class cls) {
        this.responseInfoType = cls;
        return this;
    }

    public HttpService addParam(Object object) {
        this.params = object;
        return this;
    }

    public HttpService addParam(String key, Object value) {
        // The map is created even if the pair is then skipped, so in form mode an all-null call
        // yields "" rather than null. A non-Map set earlier by addParam(Object) makes the cast
        // throw ClassCastException.
        if (params == null) {
            params = new HashMap<>();
        }
        if (key != null && value != null) {
            ((Map) params).put(key, value);
        }
        return this;
    }

    public HttpService addHead(String key, String value) {
        getHttpData().addRequestHeaders(key, value);
        return this;
    }

    /**
     * Setting any progress text is what makes doExecute show a dialog; while progressContent is
     * null, none is shown.
     */
    public HttpService addDefaultProgressing() {
        progressContent = "正在加载,请稍等...";
        return this;
    }

    public HttpService addProgressing() {
        progressContent = "正在加载中...";
        return this;
    }

    public HttpService addProgressing(String progressContent) {
        this.progressContent = progressContent;
        return this;
    }

    public HttpService addProgressing(String progressContent, boolean cancelable) {
        this.progressContent = progressContent;
        this.cancelable = cancelable;
        return this;
    }

    public void execute() {
        doExecute();
    }

    public void execute(HttpCallback callBack) {
        this.callback = callBack;
        doExecute();
    }

    public void execute(HttpCallback callBack, Class cls) {
        this.callback = callBack;
        this.responseInfoType = cls;
        doExecute();
    }

    public void execute(HttpCallback callBack, TypeToken typeToken) {
        this.callback = callBack;
        this.responseInfoType = typeToken;
        doExecute();
    }

    private void doExecute() {
        // The body is built before request is called, so the inherited code sees the final string,
        // and the dialog is shown first so that onHttpResult has something to dismiss.
        getHttpData().setRequestString(createPostParams());
        showProgress();
        request(this);
    }

    /**
     * JSON mode: null params become "{}". Form mode: a Map {a=1, b=2} becomes "a=1&b=2", with
     * values written via toString() and percent-encoded. An empty Map gives "", a non-Map uses its
     * toString(), and no params gives null.
     */
    private String createPostParams() {
        if (jsonPost) {
            return params == null ? "{}" : JsonUtil.toJson(params);
        } else if (params != null) { //eg: a=1&b=2&c=3
            if (params instanceof Map) {
                StringBuffer sb = new StringBuffer();
                Map<String, Object> tempMap = (Map) params;
                Set<String> keys = tempMap.keySet();
                // Keys are written as given and only values pass through Uri.encode, so {q=a b}
                // gives q=a%20b.
                for (String key : keys) {
                    sb.append(key).append('=').append(Uri.encode(String.valueOf(tempMap.get(key)))).append('&');
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            } else {
                return params.toString();
            }
        } else {
            return null;
        }
    }

    @Override
    protected void requestThread() {
        // Within one second of MirApplication.resumeTime, the call moves to a new thread that
        // waits a full second before running the inherited requestThread; otherwise it runs at
        // once on the current thread.
        if ((System.currentTimeMillis() - MirApplication.resumeTime) < (1000)) { // 刚回到前台时延迟1秒再请求
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                    } finally {
                        HttpService.super.requestThread();
                    }
                }
            }.start();
        } else {
            super.requestThread();
        }
    }

    private void showProgress() {
        if (progressContent != null) {
            // One dialog is kept per instance; on reuse it is cancelled first, then given the new
            // message and cancelable flag.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_dialer));
                mProgressDialog.setIndeterminate(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
            } else {
                mProgressDialog.cancel();
            }
            mProgressDialog.setMessage(progressContent);
            mProgressDialog.setCancelable(cancelable);
            try {
                mProgressDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    private void dismissProgress() {
        try {
            // isShowing keeps cancel from running on a dialog that is already gone; an
            // IllegalArgumentException from the window manager is swallowed.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onHttpResult(boolean success, HttpData data) {
        dismissProgress();
        // Raw mode is checked before the null-callback test. The callback gets success, code -1, a
        // null message and the unparsed response string, on the main thread.
        if (!needParseJson && callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(success, -1, null, data.getResponseString()));
            return;
        }
        if (callback == null) {
            return;
        }
        BaseResponse baseResponse = new BaseResponse();
        if (success) {//请求成功,解析数据为类
            try {
                JSONObject jsonObject = new JSONObject(data.getResponseString());
                // optString gives "" for a missing key, so status and msg are copied only when
                // present; e.g. {"status":3} sets code 3 and leaves msg as it was.
                if (!TextUtils.isEmpty(jsonObject.optString("status")))
                    baseResponse.code = jsonObject.optInt("status");
                if (!TextUtils.isEmpty(jsonObject.optString("msg")))
                    baseResponse.msg = jsonObject.optString("msg");

                // The whole response text, not one field of it, is parsed into the requested type.
                // A TypeToken supplies its generic Type; otherwise the object is used as a Class.
                if (responseInfoType != String.class) {
                    baseResponse.data = JsonUtil.fromJson(data.getResponseString(), responseInfoType instanceof TypeToken ? ((TypeToken) responseInfoType).getType() : (Class) responseInfoType);
                }
            } catch (Throwable e) { //未知错误
                baseResponse.code = -1;
                baseResponse.msg = "未知错误(code:-6)" + e.getMessage();
            }
        } else {
            // On transport failure, code is -2 and getErrorMsg picks the message from the
            // HttpError recorded in the HttpData.
            baseResponse.code = -2;
            baseResponse.msg = getErrorMsg(getHttpData().getHttpError());
        }
        // success reaches the callback unchanged, so a reply with an error status still arrives as
        // success=true.
        new Handler(Looper.getMainLooper()).post(() -> //主线程回调
                callback.onResult(success, baseResponse.code, baseResponse.msg, baseResponse.data));
    }

    /**
     * 处理 {"status":1,"msg":"ok","book":[{...}...]} 解析为Json List
     */
    private String getJsonListString(JSONObject jsonObject) {
        // Returns the first array value found in key iteration order; e.g.
        // {"status":1,"book":[1,2]} gives "[1,2]", while no array or a null object gives "[]".
        String result = "[]";
        if (jsonObject != null) {
            for (Iterator it = jsonObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                try {
                    JSONArray jsonArray = jsonObject.optJSONArray(key);
                    if (jsonArray != null)
                        return jsonArray.toString();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * 判断http错误返回错误信息
     */
    private String getErrorMsg(HttpError httpError) {
        // httpError must not be null, since a switch on null throws NullPointerException. CANCEL
        // has no case and falls through to null.
        switch (httpError) {
            case CONNECT_FAILED:
                return "网络异常";
            case CONNECT_TIME_OUT:
                return "网络异常";
            case HTTP_RESPONSE_ERROR:
                return "网络异常";
            case ERROR:
                return "未知错误";
            case OUT_OF_MEMORY:
                return "内存不足";
        }
        return null;
    }
}
