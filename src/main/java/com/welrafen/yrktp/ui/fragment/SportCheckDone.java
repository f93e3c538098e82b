package com.welrafen.yrktp.ui.fragment;

class SportCheckDone implements Runnable {
    final SportParseCheck this$2;

    SportCheckDone(SportParseCheck outer) {
        this.this$2 = outer;
    }

    @Override
    public void run() {
        // Parse succeeded; closes the loading dialog, nothing is uploaded here.
        this.this$2.this$1.this$0.mCustomLoadingDialog.dismiss();
    }
}
