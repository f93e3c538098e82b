package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$15$1 implements Runnable {
    final GaugingFragment$5$15 this$2;

    GaugingFragment$5$15$1(GaugingFragment$5$15 outer) {
        this.this$2 = outer;
    }

    @Override
    public void run() {
        // Auth or parse failed; closes the loading dialog after the toast.
        this.this$2.this$1.this$0.mCustomLoadingDialog.dismiss();
    }
}
