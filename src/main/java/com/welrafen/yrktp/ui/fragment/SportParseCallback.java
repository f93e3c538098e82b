package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.StringUtils;

import io.mega.megablelib.MegaAuth;
import io.mega.megableparse.ParsedPrBean;

import java.util.Arrays;

class SportParseCallback implements MegaAuth.Callback<ParsedPrBean> {
    final RingCallback this$1;
    final byte[] val$bytes;

    SportParseCallback(RingCallback outer, byte[] bytes) {
        this.this$1 = outer;
        this.val$bytes = bytes;
    }

    @Override
    public void onFail(String msg) {
        this.this$1.this$0.getActivity().runOnUiThread(new SportParseFailed(this, msg));
    }

    /**
     * Builds pr for the upload: Arrays.toString turns {72, 75} into "[72, 75]", which the trims
     * reduce to "72, 75"; a null array gives "null".
     */
    @Override
    public void onSuccess(ParsedPrBean parsedPrBean) {
        this.this$1.this$0.pr = Arrays.toString(parsedPrBean.prArr);
        LogUtil.e("gaugingfragmentpr:", Arrays.toString(parsedPrBean.prArr));
        LogUtil.e("gaugingfragmentprduration:", parsedPrBean.duration + "");
        // strip the brackets added by Arrays.toString
        this.this$1.this$0.pr = StringUtils.trimFirstAndLastChar(this.this$1.this$0.pr, "[");
        this.this$1.this$0.pr = StringUtils.trimFirstAndLastChar(this.this$1.this$0.pr, "]");
        // pr must be final before this post, since the runnable reads it for heart_rate.
        this.this$1.this$0.getActivity().runOnUiThread(new PrReportUpload(this, parsedPrBean));
    }
}
