package com.welrafen.yrktp.ui.fragment;

class ShowMonitorStarted implements Runnable {
    final RingCallback this$1;

    ShowMonitorStarted(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Counterpart of ShowMonitorStopped, which passes false.
        this.this$1.this$0.startMonitorShow(true);
    }
}
