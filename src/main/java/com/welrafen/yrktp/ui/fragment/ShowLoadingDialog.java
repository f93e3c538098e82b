package com.welrafen.yrktp.ui.fragment;

class ShowLoadingDialog implements Runnable {
    final RingCallback callback;

    ShowLoadingDialog(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Reuses the existing dialog; mCustomLoadingDialog must already be created.
        this.callback.fragment.mCustomLoadingDialog.show();
    }
}
