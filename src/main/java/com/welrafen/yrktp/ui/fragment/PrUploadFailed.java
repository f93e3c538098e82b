package com.welrafen.yrktp.ui.fragment;

class PrUploadFailed implements Runnable {
    final PrReportUpload this$3;

    PrUploadFailed(PrReportUpload outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        // Upload rejected or failed: closes the dialog, keeps the data, shows no toast.
        this.this$3.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
