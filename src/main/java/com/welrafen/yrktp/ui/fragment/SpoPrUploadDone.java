package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$11$2$1 implements Runnable {
    final GaugingFragment$5$11$2 this$3;

    GaugingFragment$5$11$2$1(GaugingFragment$5$11$2 outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        // Success path: closes the loading dialog after the local ring data is deleted.
        this.this$3.this$2.this$1.this$0.mCustomLoadingDialog.dismiss();
    }
}
