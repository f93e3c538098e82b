package com.welrafen.yrktp.ui.fragment;

class ShowMonitorStopped implements Runnable {
    final RingCallback this$1;

    ShowMonitorStopped(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Counterpart of ShowMonitorStarted, which makes the same call with true.
        this.this$1.this$0.startMonitorShow(false);
    }
}
