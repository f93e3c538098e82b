package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class GaugingFragment$5$18 implements Runnable {
    final GaugingFragment$5 this$1;
    final String val$finalMsg;

    GaugingFragment$5$18(GaugingFragment$5 outer, String finalMsg) {
        this.this$1 = outer;
        this.val$finalMsg = finalMsg;
    }

    @Override
    public void run() {
        // finalMsg is fixed when the runnable is built, so that value is shown.
        ToastUtil.show(this.this$1.this$0.getActivity(), this.val$finalMsg);
    }
}
