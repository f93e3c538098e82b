package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$12$2$1 implements Runnable {
    final GaugingFragment$5$12$2 this$3;

    GaugingFragment$5$12$2$1(GaugingFragment$5$12$2 outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        // Upload accepted and local ring data deleted; closes the loading dialog.
        this.this$3.this$2.this$1.this$0.mCustomLoadingDialog.dismiss();
    }
}
