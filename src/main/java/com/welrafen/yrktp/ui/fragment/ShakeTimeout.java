package com.welrafen.yrktp.ui.fragment;

import android.os.Message;
import android.text.TextUtils;

import com.welrafen.yrktp.utils.LogUtil;

/**
 * Posted from onKnockDevice with a 10000 ms delay, so this check runs about 10 s after the shake
 * prompt opens.
 */
class ShakeTimeout implements Runnable {
    final RingCallback callback;

    ShakeTimeout(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        //等待超时后仍没有 token 时关闭摇晃提示框
        LogUtil.e("GaugingFragment:onKnockDevice      DeviceToke =");
        // If onTokenReceived stored a non-empty token within the wait, nothing happens here.
        if (TextUtils.isEmpty(this.callback.fragment.deviceToken)) {
            Message message = this.callback.fragment.handler.obtainMessage();
            // what = 0 is sent before the dialog is dismissed.
            message.what = 0;
            this.callback.fragment.handler.sendMessage(message);
            this.callback.fragment.alertDialog.dismiss();
        }

    }
}
