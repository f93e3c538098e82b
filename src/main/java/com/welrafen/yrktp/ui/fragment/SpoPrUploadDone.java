package com.welrafen.yrktp.ui.fragment;

class SpoPrUploadDone implements Runnable {
    final SpoPrReportUpload this$3;

    SpoPrUploadDone(SpoPrReportUpload outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        // Success path: closes the loading dialog after the local ring data is deleted.
        this.this$3.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
