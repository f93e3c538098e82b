package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class GaugingFragment$5$4 implements Runnable {
    final GaugingFragment$5 this$1;

    GaugingFragment$5$4(GaugingFragment$5 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        ToastUtil.longToast(this.this$1.this$0.getActivity(), "您没有获取到设备的Token值");
    }
}
