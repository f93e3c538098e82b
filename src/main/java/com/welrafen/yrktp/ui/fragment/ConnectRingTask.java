package com.welrafen.yrktp.ui.fragment;

class ConnectRingTask implements Runnable {
    final RingCallback this$1;

    ConnectRingTask(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        this.this$1.this$0.megaBleClient.connect(this.this$1.this$0.deviceAddress, this.this$1.this$0.deviceName);

        // The flag clears only after connect and a one second pause; an interrupt cuts the pause
        // short but still clears it.
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.this$1.this$0.secondContinu = false;
    }
}
