package com.welrafen.yrktp.ui.fragment;

class ShowMonitorStarted implements Runnable {
    final RingCallback callback;

    ShowMonitorStarted(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Counterpart of ShowMonitorStopped, which passes false.
        this.callback.fragment.startMonitorShow(true);
    }
}
