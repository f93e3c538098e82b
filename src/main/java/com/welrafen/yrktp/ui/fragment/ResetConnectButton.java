package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.utils.UiUtils;

class ResetConnectButton implements Runnable {
    final RingCallback this$1;

    ResetConnectButton(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Re-enables the start button and restores the connect label from string resources.
        this.this$1.this$0.start.setEnabled(true);
        this.this$1.this$0.bleConnect.setText(UiUtils.getString(R.string.gauging_ble_connect));
    }
}
