package com.welrafen.yrktp.ui.fragment;

class PrUploadFailed implements Runnable {
    final PrReportUpload upload;

    PrUploadFailed(PrReportUpload upload) {
        this.upload = upload;
    }

    @Override
    public void run() {
        // Upload rejected or failed: closes the dialog, keeps the data, shows no toast.
        this.upload.parse.callback.fragment.mCustomLoadingDialog.dismiss();
    }
}
