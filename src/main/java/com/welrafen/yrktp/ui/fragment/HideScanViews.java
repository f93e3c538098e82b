package com.welrafen.yrktp.ui.fragment;

import android.view.View;

import com.welrafen.yrktp.utils.ProgressDialogUtil;

class HideScanViews implements Runnable {
    final RingCallback callback;

    HideScanViews(RingCallback callback) {
        this.callback = callback;
    }

    /**
     * Hides the add, toolbar and scan views, then closes the shared progress
     * indicator.
     */
    @Override
    public void run() {
        this.callback.fragment.addLinear.setVisibility(View.GONE);
        this.callback.fragment.mToolbar.setVisibility(View.GONE);
        this.callback.fragment.scanRecycleLinear.setVisibility(View.GONE);
        ProgressDialogUtil.hideProgress();
    }
}
