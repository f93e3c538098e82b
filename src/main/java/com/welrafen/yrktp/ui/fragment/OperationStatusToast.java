package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class OperationStatusToast implements Runnable {
    final RingCallback callback;
    final String finalMsg;

    OperationStatusToast(RingCallback callback, String finalMsg) {
        this.callback = callback;
        this.finalMsg = finalMsg;
    }

    @Override
    public void run() {
        // finalMsg is fixed when the runnable is built, so that value is shown.
        ToastUtil.show(this.callback.fragment.getActivity(), this.finalMsg);
    }
}
