package com.welrafen.yrktp.ui.fragment;

class SportParseFailedDismiss implements Runnable {
    final SportParseFailed failure;

    SportParseFailedDismiss(SportParseFailed failure) {
        this.failure = failure;
    }

    @Override
    public void run() {
        // Closes the loading dialog once the parse failure has been shown.
        this.failure.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
