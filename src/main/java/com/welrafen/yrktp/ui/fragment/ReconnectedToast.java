package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class ReconnectedToast implements Runnable {
    final RingCallback this$1;

    ReconnectedToast(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Only a notice; no connection or display state changes here.
        ToastUtil.show(this.this$1.this$0.getActivity(), "蓝牙重新连接成功，稍后数据开始展示。");
    }
}
