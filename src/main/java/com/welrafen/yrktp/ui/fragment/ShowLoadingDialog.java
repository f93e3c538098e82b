package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$14 implements Runnable {
    final GaugingFragment$5 this$1;

    GaugingFragment$5$14(GaugingFragment$5 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Reuses the existing dialog; mCustomLoadingDialog must already be created.
        this.this$1.this$0.mCustomLoadingDialog.show();
    }
}
