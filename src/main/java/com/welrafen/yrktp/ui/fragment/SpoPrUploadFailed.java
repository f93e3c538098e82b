package com.welrafen.yrktp.ui.fragment;

class SpoPrUploadFailed implements Runnable {
    final SpoPrReportUpload upload;

    SpoPrUploadFailed(SpoPrReportUpload upload) {
        this.upload = upload;
    }

    @Override
    public void run() {
        // Failure path: closes the loading dialog; the stored ring data is kept.
        this.upload.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
