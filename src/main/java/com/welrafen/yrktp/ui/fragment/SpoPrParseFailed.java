package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class SpoPrParseFailed implements Runnable {
    final SpoPrParseCallback this$2;
    final String val$msg;

    SpoPrParseFailed(SpoPrParseCallback outer, String msg) {
        this.this$2 = outer;
        this.val$msg = msg;
    }

    @Override
    public void run() {
        // A null msg is appended as the text "null".
        ToastUtil.longToast(this.this$2.this$1.this$0.getActivity(), "数据解析失败,请查询" + this.val$msg);
        // Assumes mCustomLoadingDialog already exists, for example from ShowNewLoadingDialog.
        this.this$2.this$1.this$0.mCustomLoadingDialog.dismiss();
    }
}
