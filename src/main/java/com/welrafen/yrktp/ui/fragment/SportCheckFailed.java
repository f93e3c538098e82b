package com.welrafen.yrktp.ui.fragment;

class SportCheckFailed implements Runnable {
    final SportParseCheck parse;

    SportCheckFailed(SportParseCheck parse) {
        this.parse = parse;
    }

    @Override
    public void run() {
        // Auth or parse failed; closes the loading dialog after the toast.
        this.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
