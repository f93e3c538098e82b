package com.welrafen.yrktp.ui.fragment;

class SpoPrUploadDone implements Runnable {
    final SpoPrReportUpload upload;

    SpoPrUploadDone(SpoPrReportUpload upload) {
        this.upload = upload;
    }

    @Override
    public void run() {
        // Success path: closes the loading dialog after the local ring data is deleted.
        this.upload.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
