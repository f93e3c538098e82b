package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$12$1$1 implements Runnable {
    final GaugingFragment$5$12$1 this$3;

    GaugingFragment$5$12$1$1(GaugingFragment$5$12$1 outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        // Closes the loading dialog once the parse failure has been shown.
        this.this$3.this$2.this$1.this$0.mCustomLoadingDialog.dismiss();
    }
}
