package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.BaseResponse;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.ToastUtil;

import io.mega.megableparse.ParsedPrBean;

import java.nio.charset.StandardCharsets;

class PrReportUpload implements Runnable {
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
        new HttpService(this.parse.callback.fragment.getContext(), HttpMethod.POST).addUrl("https://report.example/api/scheme/report?").addParam("token", MirApplication.getInstance().getToken()).addParam("heart_rate", this.parse.callback.fragment.pr).addParam("heart_rate_average", this.parsedPrBean.prAvg).addParam("heart_rate_lowest", this.parsedPrBean.prMin).addParam("heart_rate_highest", this.parsedPrBean.prMax).addParam("stime", this.parsedPrBean.binStartSec).addParam("etime", this.parsedPrBean.binStopSec).addParam("initdata", new String(this.parse.bytes, StandardCharsets.ISO_8859_1)).addParam("monitoring_duration", this.parsedPrBean.duration).addResponseInfoClass(BaseResponse.class).execute((success, code, msg, data) -> {
            // Success needs code 0; otherwise the dialog closes without a message.
            if (success && code == 0) {
                ToastUtil.show(this.parse.callback.fragment.getActivity(), msg);
                MirApplication.getInstance().deleteRingData(this.parse.callback.fragment.localDataBean.time);
                this.parse.callback.fragment.getActivity().runOnUiThread(new PrUploadDone(this));
            } else {
                this.parse.callback.fragment.getActivity().runOnUiThread(new PrUploadFailed(this));
            }

        });
    }
}
