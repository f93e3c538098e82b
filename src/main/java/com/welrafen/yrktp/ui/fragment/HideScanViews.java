package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.utils.ProgressDialogUtil;

class HideScanViews implements Runnable {
    final RingCallback this$1;

    HideScanViews(RingCallback outer) {
        this.this$1 = outer;
    }

    /**
     * 8 is View.GONE: hides the add, toolbar and scan views, then closes the shared progress
     * indicator.
     */
    @Override
    public void run() {
        this.this$1.this$0.addLinear.setVisibility(8);
        this.this$1.this$0.mToolbar.setVisibility(8);
        this.this$1.this$0.scanRecycleLinear.setVisibility(8);
        ProgressDialogUtil.hideProgress();
    }
}
