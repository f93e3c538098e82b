package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.ui.dialog.CustomLoadingDialog;

class ShowNewLoadingDialog implements Runnable {
    final RingCallback callback;

    ShowNewLoadingDialog(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Replaces any earlier dialog without dismissing it; later dismiss calls reach only this
        // newest one.
        this.callback.fragment.mCustomLoadingDialog = new CustomLoadingDialog(this.callback.fragment.getActivity());
        this.callback.fragment.mCustomLoadingDialog.show();
    }
}
