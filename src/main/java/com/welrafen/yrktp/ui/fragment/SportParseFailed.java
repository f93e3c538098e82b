package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class SportParseFailed implements Runnable {
    final SportParseCallback this$2;
    final String val$msg;

    SportParseFailed(SportParseCallback outer, String msg) {
        this.this$2 = outer;
        this.val$msg = msg;
    }

    @Override
    public void run() {
        ToastUtil.longToast(this.this$2.this$1.this$0.getActivity(), "数据解析失败,请查询" + this.val$msg);
        // Already on the UI thread here, so runOnUiThread runs the dismissal at once, right after
        // the toast.
        this.this$2.this$1.this$0.getActivity().runOnUiThread(new SportParseFailedDismiss(this));
    }
}
