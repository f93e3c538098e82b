/*
 * Turns a Retrofit response body into T only when the server's JSON envelope reports success: the
 * text is read once, logged, checked for status 0 or 2, then handed whole to the Gson TypeAdapter.
 * Other statuses and malformed envelopes become RuntimeExceptions.
 */
package com.welrafen.yrktp.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.welrafen.yrktp.utils.LogUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class CustomResponseConverter<T> implements Converter<ResponseBody, T> {
    public static final String TAG = "CustomResponseConverter";
    private final Gson mGson;
    private final TypeAdapter<T> mAdapter;

    public CustomResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        mGson = gson;
        mAdapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        if (value == null) {
            return null;
        }
        // The body stream can be read only once, so the adapter later parses this kept text
        // instead.
        String response = value.string();
        LogUtil.d(TAG, response);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("status");
            String msg = jsonObject.getString("msg");
            // e.g. {"status":1,"msg":"x"} throws RuntimeException("x").
            if (0 == code || 2 == code) {
                return mAdapter.fromJson(response);
            } else {
                throw new RuntimeException(msg);
            }
        } catch (JSONException e) {
            // A missing int status or string msg also lands here, not only invalid JSON.
            e.printStackTrace();
            throw new RuntimeException("请求失败，请稍后重试！");
        } finally {
            value.close();
        }
    }
}
