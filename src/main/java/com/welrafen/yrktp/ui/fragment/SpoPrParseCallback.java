package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.bean.DataReportBean;

import io.mega.megablelib.MegaAuth;
import io.mega.megableparse.ParsedSpoPrBean;

/**
 * Parse callback for an oximetry upload; keeps the raw bytes so orderData can pair them with the
 * parsed result.
 */
class SpoPrParseCallback implements MegaAuth.Callback<ParsedSpoPrBean> {
    final RingCallback callback;
    final byte[] bytes;

    SpoPrParseCallback(RingCallback callback, byte[] bytes) {
        this.callback = callback;
        this.bytes = bytes;
    }

    @Override
    public void onFail(String msg) {
        this.callback.fragment.getActivity().runOnUiThread(new SpoPrParseFailed(this, msg));
    }

    @Override
    public void onSuccess(ParsedSpoPrBean parsedBean) {
        // The report bean is built on the callback's own thread; only the upload runnable is
        // posted to the UI thread.
        DataReportBean reportBean = this.callback.orderData(parsedBean, this.bytes);
        this.callback.fragment.getActivity().runOnUiThread(new SpoPrReportUpload(this, reportBean));
    }
}
