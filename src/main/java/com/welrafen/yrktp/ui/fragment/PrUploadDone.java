package com.welrafen.yrktp.ui.fragment;

class PrUploadDone implements Runnable {
    final PrReportUpload upload;

    PrUploadDone(PrReportUpload upload) {
        this.upload = upload;
    }

    @Override
    public void run() {
        // Upload accepted and local ring data deleted; closes the loading dialog.
        this.upload.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
