package com.welrafen.yrktp.ui.fragment;

import android.text.TextUtils;

import com.welrafen.yrktp.utils.barchar.LineEngine;

class ResetLiveReadings implements Runnable {
    final RingCallback callback;
    final int operationType;

    ResetLiveReadings(RingCallback callback, int operationType) {
        this.callback = callback;
        this.operationType = operationType;
    }

    @Override
    public void run() {
        // Only operation type 214 resets the readings and rebuilds the chart engine; other types
        // do nothing.
        if (214 == this.operationType) {
            this.callback.fragment.bolldText.setText("— —");
            this.callback.fragment.pulseText.setText("— —");
            this.callback.fragment.lineEngine = new LineEngine(this.callback.fragment.pulseLineChart, this.callback.fragment.addName, this.callback.fragment.addColor);
            // Falls back to bounds 200 and 60, step 20, when a limit is missing or "0".
            if (this.callback.fragment.userBean == null || TextUtils.isEmpty(this.callback.fragment.userBean.data.safe_value) || TextUtils.isEmpty(this.callback.fragment.userBean.data.evalue) || this.callback.fragment.userBean.data.safe_value.equals("0") || this.callback.fragment.userBean.data.evalue.equals("0")) {
                this.callback.fragment.lineEngine.setYAxis(200.0F, 60.0F, 20);
            } else {
                // Pads limits by 10: safe_value "120", evalue "70" give 130 and 60, step 15;
                // non-numeric text throws NumberFormatException.
                this.callback.fragment.lineEngine.setYAxis(Integer.parseInt(this.callback.fragment.userBean.data.safe_value) + 10, Integer.parseInt(this.callback.fragment.userBean.data.evalue) - 10, 15);
            }
        }

    }
}
