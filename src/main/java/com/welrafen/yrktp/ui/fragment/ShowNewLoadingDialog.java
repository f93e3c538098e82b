package com.welrafen.yrktp.ui.fragment;

import com.welrafen.yrktp.ui.dialog.CustomLoadingDialog;

class ShowNewLoadingDialog implements Runnable {
    final RingCallback this$1;

    ShowNewLoadingDialog(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Replaces any earlier dialog without dismissing it; later dismiss calls reach only this
        // newest one.
        this.this$1.this$0.mCustomLoadingDialog = new CustomLoadingDialog(this.this$1.this$0.getActivity());
        this.this$1.this$0.mCustomLoadingDialog.show();
    }
}
