package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.bean.DataReportBean;

import io.mega.megablelib.MegaAuth;
import io.mega.megableparse.ParsedSpoPrBean;

/**
 * Parse callback for an oximetry upload; keeps the raw bytes so orderData can pair them with the
 * parsed result.
 */
class SpoPrParseCallback implements MegaAuth.Callback<ParsedSpoPrBean> {
    final RingCallback this$1;
    final byte[] val$bytes;

    SpoPrParseCallback(RingCallback outer, byte[] bytes) {
        this.this$1 = outer;
        this.val$bytes = bytes;
    }

    @Override
    public void onFail(String msg) {
        this.this$1.this$0.getActivity().runOnUiThread(new SpoPrParseFailed(this, msg));
    }

    @Override
    public void onSuccess(ParsedSpoPrBean parsedBean) {
        // The report bean is built on the callback's own thread; only the upload runnable is
        // posted to the UI thread.
        DataReportBean reportBean = this.this$1.orderData(parsedBean, this.val$bytes);
        this.this$1.this$0.getActivity().runOnUiThread(new SpoPrReportUpload(this, reportBean));
    }
}
