package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ToastUtil;

class SportParseFailed implements Runnable {
    final SportParseCallback parse;
    final String msg;

    SportParseFailed(SportParseCallback parse, String msg) {
        this.parse = parse;
        this.msg = msg;
    }

    @Override
    public void run() {
        ToastUtil.longToast(this.parse.callback.fragment.getActivity(), "数据解析失败,请查询" + this.msg);
        // Already on the UI thread here, so runOnUiThread runs the dismissal at once, right after
        // the toast.
        this.parse.callback.fragment.getActivity().runOnUiThread(new SportParseFailedDismiss(this));
    }
}
