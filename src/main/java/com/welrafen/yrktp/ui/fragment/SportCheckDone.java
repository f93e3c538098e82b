package com.welrafen.yrktp.ui.fragment;

class SportCheckDone implements Runnable {
    final SportParseCheck parse;

    SportCheckDone(SportParseCheck parse) {
        this.parse = parse;
    }

    @Override
    public void run() {
        // Parse succeeded; closes the loading dialog, nothing is uploaded here.
        this.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
