package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.utils.UiUtils;

class ResetConnectButton implements Runnable {
    final RingCallback callback;

    ResetConnectButton(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Re-enables the start button and restores the connect label from string resources.
        this.callback.fragment.start.setEnabled(true);
        this.callback.fragment.bleConnect.setText(UiUtils.getString(R.string.gauging_ble_connect));
    }
}
