package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.StringUtils;

import io.mega.megablelib.MegaAuth;
import io.mega.megableparse.ParsedPrBean;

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

    /**
     * Builds pr for the upload: Arrays.toString turns {72, 75} into "[72, 75]", which the trims
     * reduce to "72, 75"; a null array gives "null".
     */
    @Override
    public void onSuccess(ParsedPrBean parsedPrBean) {
        this.callback.fragment.pr = Arrays.toString(parsedPrBean.prArr);
        LogUtil.e("gaugingfragmentpr:", Arrays.toString(parsedPrBean.prArr));
        LogUtil.e("gaugingfragmentprduration:", parsedPrBean.duration + "");
        // strip the brackets added by Arrays.toString
        this.callback.fragment.pr = StringUtils.trimFirstAndLastChar(this.callback.fragment.pr, "[");
        this.callback.fragment.pr = StringUtils.trimFirstAndLastChar(this.callback.fragment.pr, "]");
        // pr must be final before this post, since the runnable reads it for heart_rate.
        this.callback.fragment.getActivity().runOnUiThread(new PrReportUpload(this, parsedPrBean));
    }
}
