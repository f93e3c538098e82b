package com.welrafen.yrktp.ui.fragment;

class SportCheckFailed implements Runnable {
    final SportParseCheck this$2;

    SportCheckFailed(SportParseCheck outer) {
        this.this$2 = outer;
    }

    @Override
    public void run() {
        // Auth or parse failed; closes the loading dialog after the toast.
        this.this$2.this$1.this$0.mCustomLoadingDialog.dismiss();
    }
}
