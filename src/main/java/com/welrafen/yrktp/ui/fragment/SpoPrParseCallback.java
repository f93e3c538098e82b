/*
 * Receives the result of parsing a blood-oxygen and pulse-rate recording and turns it into a
 * report upload. A parse failure shows a long toast with the library's message and closes the
 * fragment's loading dialog. A success passes the parsed bean and the raw bytes to
 * RingCallback.orderData, then posts an upload on the UI thread. Every nested runnable reaches the
 * fragment through the parse.callback.fragment chain and shares its loading dialog and local
 * record, and each ending path (parse failure, upload success, upload rejection) dismisses that
 * same dialog.
 */
package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.BaseResponse;
import com.welrafen.yrktp.bean.DataReportBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.ToastUtil;

import io.mega.megablelib.MegaAuth;
import io.mega.megableparse.ParsedSpoPrBean;

class SpoPrParseCallback implements MegaAuth.Callback<ParsedSpoPrBean> {
    final RingCallback callback;
    /**
     * Raw recording from the ring; in this class it is used only in onSuccess, where orderData can
     * fold it into the report.
     */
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
        // orderData runs on whichever thread the library calls back on, before the hop to the UI
        // thread; the resulting DataReportBean is the only thing the upload reads.
        DataReportBean reportBean = this.callback.orderData(parsedBean, this.bytes);
        this.callback.fragment.getActivity().runOnUiThread(new SpoPrReportUpload(this, reportBean));
    }

    static class SpoPrParseFailed implements Runnable {
        final SpoPrParseCallback parse;
        final String msg;

        SpoPrParseFailed(SpoPrParseCallback parse, String msg) {
            this.parse = parse;
            this.msg = msg;
        }

        @Override
        public void run() {
            ToastUtil.longToast(this.parse.callback.fragment.getActivity(), "数据解析失败,请查询" + this.msg);
            // Assumes mCustomLoadingDialog already exists, for example from ShowNewLoadingDialog.
            this.parse.callback.fragment.mCustomLoadingDialog.dismiss();
        }
    }

    static class SpoPrReportUpload implements Runnable {
        final SpoPrParseCallback parse;
        final DataReportBean reportBean;

        SpoPrReportUpload(SpoPrParseCallback parse, DataReportBean reportBean) {
            this.parse = parse;
            this.reportBean = reportBean;
        }

        @Override
        public void run() {
            // Each report field is copied from the bean built by orderData, one form parameter per
            // getter, and the reply is parsed as BaseResponse.
            new HttpService(this.parse.callback.fragment.getContext(), HttpMethod.POST).addUrl("https://report.example/api/scheme/report?").addParam("token", this.reportBean.getToken()).addParam("spo", this.reportBean.getSpo()).addParam("heart_rate", this.reportBean.getHeart_rate()).addParam("spo_duration", this.reportBean.getSpo_duration()).addParam("spo_rate", this.reportBean.getSpo_rate()).addParam("oxygen_reduction_index", this.reportBean.getOxygen_reduction_index()).addParam("oxygen_lowest", this.reportBean.getOxygen_lowest()).addParam("oxygen_average", this.reportBean.getOxygen_average()).addParam("heart_rate_average", this.reportBean.getHeart_rate_average()).addParam("heart_rate_lowest", this.reportBean.getHeart_rate_lowest()).addParam("heart_rate_highest", this.reportBean.getHeart_rate_highest()).addParam("stime", this.reportBean.getStime()).addParam("etime", this.reportBean.getEtime()).addParam("initdata", this.reportBean.getInitdata()).addParam("monitoring_duration", this.reportBean.getMonitoring_durtation()).addResponseInfoClass(BaseResponse.class).execute((success, code, msg, data) -> {
                // Only a transport success with server code 0 counts: the server's msg is shown
                // and the local record keyed by localDataBean.time is deleted, so a rejected
                // upload leaves the record stored.
                if (success && code == 0) {
                    ToastUtil.show(this.parse.callback.fragment.getActivity(), msg);
                    MirApplication.getInstance().deleteRingData(this.parse.callback.fragment.localDataBean.time);
                    this.parse.callback.fragment.getActivity().runOnUiThread(new SpoPrUploadDone(this));
                } else {
                    // Any other reply, such as code 1 or a failed request, still shows the server
                    // message but keeps the local data.
                    ToastUtil.show(this.parse.callback.fragment.getActivity(), msg);
                    this.parse.callback.fragment.getActivity().runOnUiThread(new SpoPrUploadFailed(this));
                }

            });
        }

        /**
         * SpoPrUploadDone and SpoPrUploadFailed only dismiss the dialog, because the
         * outcome-specific work already happened in the response lambda.
         */
        static class SpoPrUploadDone implements Runnable {
            final SpoPrReportUpload upload;

            SpoPrUploadDone(SpoPrReportUpload upload) {
                this.upload = upload;
            }

            @Override
            public void run() {
                this.upload.parse.callback.fragment.mCustomLoadingDialog.dismiss();
            }
        }

        static class SpoPrUploadFailed implements Runnable {
            final SpoPrReportUpload upload;

            SpoPrUploadFailed(SpoPrReportUpload upload) {
                this.upload = upload;
            }

            @Override
            public void run() {
                this.upload.parse.callback.fragment.mCustomLoadingDialog.dismiss();
            }
        }
    }
}
