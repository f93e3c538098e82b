package com.welrafen.yrktp.ui.fragment;

class SportParseFailedDismiss implements Runnable {
    final SportParseFailed this$3;

    SportParseFailedDismiss(SportParseFailed outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        // Closes the loading dialog once the parse failure has been shown.
        this.this$3.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
