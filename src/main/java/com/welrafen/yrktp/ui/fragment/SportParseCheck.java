/*
 * Receives a pulse-rate parse result only to report whether parsing worked. A failure logs the
 * library's message and shows an "auth failed" toast, and a success shows "parse success"; the
 * parsed bean itself is never used. Each path then posts a runnable that dismisses the fragment's
 * loading dialog.
 */
package com.welrafen.yrktp.ui.fragment;

import android.util.Log;
import android.widget.Toast;

import io.mega.megablelib.MegaAuth;
import io.mega.megableparse.ParsedPrBean;

class SportParseCheck implements MegaAuth.Callback<ParsedPrBean> {
    final RingCallback callback;

    SportParseCheck(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFail(String msg) {
        // msg is only logged; the user sees the fixed text, not the library's reason.
        Log.d("MAIN-Device    :", msg);
        // Both outcomes end by dismissing the loading dialog.
        Toast.makeText(this.callback.fragment.getActivity(), "auth failed", Toast.LENGTH_SHORT).show();
        this.callback.fragment.getActivity().runOnUiThread(new SportCheckFailed(this));
    }

    @Override
    public void onSuccess(ParsedPrBean parsedPrBean) {
        Toast.makeText(this.callback.fragment.getActivity(), "parse success", Toast.LENGTH_SHORT).show();
        this.callback.fragment.getActivity().runOnUiThread(new SportCheckDone(this));
    }

    static class SportCheckFailed implements Runnable {
        final SportParseCheck parse;

        SportCheckFailed(SportParseCheck parse) {
            this.parse = parse;
        }

        @Override
        public void run() {
            this.parse.callback.fragment.mCustomLoadingDialog.dismiss();
        }
    }

    /**
     * This is identical to SportCheckFailed; which one runs depends only on which callback method
     * the library invoked.
     */
    static class SportCheckDone implements Runnable {
        final SportParseCheck parse;

        SportCheckDone(SportParseCheck parse) {
            this.parse = parse;
        }

        @Override
        public void run() {
            this.parse.callback.fragment.mCustomLoadingDialog.dismiss();
        }
    }
}
