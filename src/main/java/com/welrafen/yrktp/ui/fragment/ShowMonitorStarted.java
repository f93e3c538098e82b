package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$6 implements Runnable {
    final GaugingFragment$5 this$1;

    GaugingFragment$5$6(GaugingFragment$5 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Counterpart of GaugingFragment$5$10, which passes false.
        this.this$1.this$0.startMonitorShow(true);
    }
}
