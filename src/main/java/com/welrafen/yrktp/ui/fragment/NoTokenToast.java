package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class NoTokenToast implements Runnable {
    final RingCallback this$1;

    NoTokenToast(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        ToastUtil.longToast(this.this$1.this$0.getActivity(), "您没有获取到设备的Token值");
    }
}
