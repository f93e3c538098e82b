package com.welrafen.yrktp.ui.fragment;

import android.util.Log;
import android.widget.Toast;

import io.mega.megablelib.MegaAuth;
import io.mega.megableparse.ParsedPrBean;

/**
 * Parse callback that only reports the outcome; the parsed heart-rate data is not used.
 */
class SportParseCheck implements MegaAuth.Callback<ParsedPrBean> {
    final RingCallback callback;

    SportParseCheck(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFail(String msg) {
        Log.d("MAIN-Device    :", msg);
        // 0 is Toast.LENGTH_SHORT; both outcomes end by dismissing the loading dialog.
        Toast.makeText(this.callback.fragment.getActivity(), "auth failed", Toast.LENGTH_SHORT).show();
        this.callback.fragment.getActivity().runOnUiThread(new SportCheckFailed(this));
    }

    @Override
    public void onSuccess(ParsedPrBean parsedPrBean) {
        Toast.makeText(this.callback.fragment.getActivity(), "parse success", Toast.LENGTH_SHORT).show();
        this.callback.fragment.getActivity().runOnUiThread(new SportCheckDone(this));
    }
}
