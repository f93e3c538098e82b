package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class OperationStatusToast implements Runnable {
    final RingCallback this$1;
    final String val$finalMsg;

    OperationStatusToast(RingCallback outer, String finalMsg) {
        this.this$1 = outer;
        this.val$finalMsg = finalMsg;
    }

    @Override
    public void run() {
        // finalMsg is fixed when the runnable is built, so that value is shown.
        ToastUtil.show(this.this$1.this$0.getActivity(), this.val$finalMsg);
    }
}
