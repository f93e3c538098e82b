package com.welrafen.yrktp.ui.fragment;

class ShowLoadingDialog implements Runnable {
    final RingCallback this$1;

    ShowLoadingDialog(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Reuses the existing dialog; mCustomLoadingDialog must already be created.
        this.this$1.this$0.mCustomLoadingDialog.show();
    }
}
