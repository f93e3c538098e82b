package com.welrafen.yrktp.ui.fragment;

class SpoPrUploadFailed implements Runnable {
    final SpoPrReportUpload this$3;

    SpoPrUploadFailed(SpoPrReportUpload outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        // Failure path: closes the loading dialog; the stored ring data is kept.
        this.this$3.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
