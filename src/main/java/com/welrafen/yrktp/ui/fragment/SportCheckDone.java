package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$15$2 implements Runnable {
    final GaugingFragment$5$15 this$2;

    GaugingFragment$5$15$2(GaugingFragment$5$15 outer) {
        this.this$2 = outer;
    }

    @Override
    public void run() {
        // Parse succeeded; closes the loading dialog, nothing is uploaded here.
        this.this$2.this$1.this$0.mCustomLoadingDialog.dismiss();
    }
}
