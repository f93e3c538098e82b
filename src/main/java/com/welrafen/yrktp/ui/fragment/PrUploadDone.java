package com.welrafen.yrktp.ui.fragment;

class PrUploadDone implements Runnable {
    final PrReportUpload this$3;

    PrUploadDone(PrReportUpload outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        // Upload accepted and local ring data deleted; closes the loading dialog.
        this.this$3.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
