/*
 * Handles the parsed result of a pulse-rate-only recording and uploads it as a heart-rate report.
 * On success the pulse-rate array is flattened into the fragment's pr string, then PrReportUpload
 * posts it together with the bean's average, minimum, maximum, start and stop times and duration,
 * plus the raw bytes. On failure a long toast with the library's message is shown before the
 * loading dialog closes. The fragment's pr field is shared state: onSuccess writes it and
 * PrReportUpload reads it, so it must be set before the upload runnable is posted.
 */
package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.BaseResponse;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.StringUtils;
import com.welrafen.yrktp.utils.ToastUtil;

import io.mega.megablelib.MegaAuth;
import io.mega.megableparse.ParsedPrBean;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class SportParseCallback implements MegaAuth.Callback<ParsedPrBean> {
    final RingCallback callback;
    final byte[] bytes;

    SportParseCallback(RingCallback callback, byte[] bytes) {
        this.callback = callback;
        this.bytes = bytes;
    }

    @Override
    public void onFail(String msg) {
        this.callback.fragment.getActivity().runOnUiThread(new SportParseFailed(this, msg));
    }

    @Override
    public void onSuccess(ParsedPrBean parsedPrBean) {
        // Arrays.toString gives a bracketed list, for example {72, 75, 80} becomes "[72, 75, 80]";
        // after the two trims below pr is "72, 75, 80", still comma-and-space separated.
        this.callback.fragment.pr = Arrays.toString(parsedPrBean.prArr);
        LogUtil.e("gaugingfragmentpr:", Arrays.toString(parsedPrBean.prArr));
        LogUtil.e("gaugingfragmentprduration:", parsedPrBean.duration + "");
        // strip the brackets added by Arrays.toString
        this.callback.fragment.pr = StringUtils.trimFirstAndLastChar(this.callback.fragment.pr, "[");
        this.callback.fragment.pr = StringUtils.trimFirstAndLastChar(this.callback.fragment.pr, "]");
        // This is posted only once pr is final, because PrReportUpload.run reads the fragment
        // field rather than the array.
        this.callback.fragment.getActivity().runOnUiThread(new PrReportUpload(this, parsedPrBean));
    }

    static class SportParseFailed implements Runnable {
        final SportParseCallback parse;
        final String msg;

        SportParseFailed(SportParseCallback parse, String msg) {
            this.parse = parse;
            this.msg = msg;
        }

        @Override
        public void run() {
            ToastUtil.longToast(this.parse.callback.fragment.getActivity(), "数据解析失败,请查询" + this.msg);
            // run already executes on the UI thread, so Activity.runOnUiThread runs this dismissal
            // at once, straight after the toast, instead of queueing it.
            this.parse.callback.fragment.getActivity().runOnUiThread(new SportParseFailedDismiss(this));
        }

        static class SportParseFailedDismiss implements Runnable {
            final SportParseFailed failure;

            SportParseFailedDismiss(SportParseFailed failure) {
                this.failure = failure;
            }

            @Override
            public void run() {
                this.failure.parse.callback.fragment.mCustomLoadingDialog.dismiss();
            }
        }
    }

    static class PrReportUpload implements Runnable {
        final SportParseCallback parse;
        final ParsedPrBean parsedPrBean;

        PrReportUpload(SportParseCallback parse, ParsedPrBean parsedPrBean) {
            this.parse = parse;
            this.parsedPrBean = parsedPrBean;
        }

        /**
         * Uploads the heart-rate-only report. The token comes from the application, and heart_rate is
         * the fragment's pr string, set before this runnable was posted. initdata carries the raw
         * bytes one character each (ISO-8859-1), as orderData does.
         */
        @Override
        public void run() {
            // Unlike the blood-oxygen upload, only heart-rate parameters are sent, and prAvg,
            // prMin, prMax, binStartSec, binStopSec and duration come straight from the parsed
            // bean.
            new HttpService(this.parse.callback.fragment.getContext(), HttpMethod.POST).addUrl("https://report.example/api/scheme/report?").addParam("token", MirApplication.getInstance().getToken()).addParam("heart_rate", this.parse.callback.fragment.pr).addParam("heart_rate_average", this.parsedPrBean.prAvg).addParam("heart_rate_lowest", this.parsedPrBean.prMin).addParam("heart_rate_highest", this.parsedPrBean.prMax).addParam("stime", this.parsedPrBean.binStartSec).addParam("etime", this.parsedPrBean.binStopSec).addParam("initdata", new String(this.parse.bytes, StandardCharsets.ISO_8859_1)).addParam("monitoring_duration", this.parsedPrBean.duration).addResponseInfoClass(BaseResponse.class).execute((success, code, msg, data) -> {
                // The local record keyed by localDataBean.time is deleted only when the request
                // succeeds and the server returns code 0.
                if (success && code == 0) {
                    ToastUtil.show(this.parse.callback.fragment.getActivity(), msg);
                    MirApplication.getInstance().deleteRingData(this.parse.callback.fragment.localDataBean.time);
                    this.parse.callback.fragment.getActivity().runOnUiThread(new PrUploadDone(this));
                } else {
                    // A rejected or failed upload shows no toast here; it only closes the dialog
                    // and leaves the stored record in place.
                    this.parse.callback.fragment.getActivity().runOnUiThread(new PrUploadFailed(this));
                }

            });
        }

        /**
         * PrUploadDone and PrUploadFailed both only dismiss the dialog; the success-specific work
         * is done in the response lambda before this is posted.
         */
        static class PrUploadDone implements Runnable {
            final PrReportUpload upload;

            PrUploadDone(PrReportUpload upload) {
                this.upload = upload;
            }

            @Override
            public void run() {
                this.upload.parse.callback.fragment.mCustomLoadingDialog.dismiss();
            }
        }

        static class PrUploadFailed implements Runnable {
            final PrReportUpload upload;

            PrUploadFailed(PrReportUpload upload) {
                this.upload = upload;
            }

            @Override
            public void run() {
                this.upload.parse.callback.fragment.mCustomLoadingDialog.dismiss();
            }
        }
    }
}
