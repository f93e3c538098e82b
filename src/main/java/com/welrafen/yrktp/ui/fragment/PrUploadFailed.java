package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$12$2$2 implements Runnable {
    final GaugingFragment$5$12$2 this$3;

    GaugingFragment$5$12$2$2(GaugingFragment$5$12$2 outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        // Upload rejected or failed: closes the dialog, keeps the data, shows no toast.
        this.this$3.this$2.this$1.this$0.mCustomLoadingDialog.dismiss();
    }
}
