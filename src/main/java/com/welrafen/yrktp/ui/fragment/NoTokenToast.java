package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class NoTokenToast implements Runnable {
    final RingCallback callback;

    NoTokenToast(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.longToast(this.callback.fragment.getActivity(), "您没有获取到设备的Token值");
    }
}
