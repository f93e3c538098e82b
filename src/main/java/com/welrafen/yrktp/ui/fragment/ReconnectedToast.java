package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class ReconnectedToast implements Runnable {
    final RingCallback callback;

    ReconnectedToast(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only a notice; no connection or display state changes here.
        ToastUtil.show(this.callback.fragment.getActivity(), "蓝牙重新连接成功，稍后数据开始展示。");
    }
}
