package com.welrafen.yrktp.ui.fragment;

import android.text.TextUtils;

import com.welrafen.yrktp.utils.barchar.LineEngine;

class ResetLiveReadings implements Runnable {
    final RingCallback this$1;
    final int val$operationType;

    ResetLiveReadings(RingCallback outer, int operationType) {
        this.this$1 = outer;
        this.val$operationType = operationType;
    }

    @Override
    public void run() {
        // Only operation type 214 resets the readings and rebuilds the chart engine; other types
        // do nothing.
        if (214 == this.val$operationType) {
            this.this$1.this$0.bolldText.setText("— —");
            this.this$1.this$0.pulseText.setText("— —");
            this.this$1.this$0.lineEngine = new LineEngine(this.this$1.this$0.pulseLineChart, this.this$1.this$0.addName, this.this$1.this$0.addColor);
            // Falls back to bounds 200 and 60, step 20, when a limit is missing or "0".
            if (this.this$1.this$0.userBean == null || TextUtils.isEmpty(this.this$1.this$0.userBean.data.safe_value) || TextUtils.isEmpty(this.this$1.this$0.userBean.data.evalue) || this.this$1.this$0.userBean.data.safe_value.equals("0") || this.this$1.this$0.userBean.data.evalue.equals("0")) {
                this.this$1.this$0.lineEngine.setYAxis(200.0F, 60.0F, 20);
            } else {
                // Pads limits by 10: safe_value "120", evalue "70" give 130 and 60, step 15;
                // non-numeric text throws NumberFormatException.
                this.this$1.this$0.lineEngine.setYAxis(Integer.parseInt(this.this$1.this$0.userBean.data.safe_value) + 10, Integer.parseInt(this.this$1.this$0.userBean.data.evalue) - 10, 15);
            }
        }

    }
}
