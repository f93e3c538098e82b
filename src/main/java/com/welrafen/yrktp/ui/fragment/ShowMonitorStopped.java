package com.welrafen.yrktp.ui.fragment;

class ShowMonitorStopped implements Runnable {
    final RingCallback callback;

    ShowMonitorStopped(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Counterpart of ShowMonitorStarted, which makes the same call with true.
        this.callback.fragment.startMonitorShow(false);
    }
}
