package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class SpoPrParseFailed implements Runnable {
    final SpoPrParseCallback parse;
    final String msg;

    SpoPrParseFailed(SpoPrParseCallback parse, String msg) {
        this.parse = parse;
        this.msg = msg;
    }

    @Override
    public void run() {
        // A null msg is appended as the text "null".
        ToastUtil.longToast(this.parse.callback.fragment.getActivity(), "数据解析失败,请查询" + this.msg);
        // Assumes mCustomLoadingDialog already exists, for example from ShowNewLoadingDialog.
        this.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
