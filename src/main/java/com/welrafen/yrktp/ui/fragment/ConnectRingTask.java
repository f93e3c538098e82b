package com.welrafen.yrktp.ui.fragment;

class ConnectRingTask implements Runnable {
    final RingCallback callback;

    ConnectRingTask(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.fragment.megaBleClient.connect(this.callback.fragment.deviceAddress, this.callback.fragment.deviceName);

        // The flag clears only after connect and a one second pause; an interrupt cuts the pause
        // short but still clears it.
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.callback.fragment.secondContinu = false;
    }
}
