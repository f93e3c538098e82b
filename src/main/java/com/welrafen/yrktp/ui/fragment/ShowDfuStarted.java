package com.welrafen.yrktp.ui.fragment;

class ShowDfuStarted implements Runnable {
    final RingCallback callback;

    ShowDfuStarted(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // progressDialog may be null; then the upgrade texts are skipped and nothing happens.
        if (this.callback.fragment.progressDialog != null) {
            this.callback.fragment.progressDialog.setTitle("开始升级...");
            this.callback.fragment.progressDialog.setContent("请稍等正在升级中...");
        }

    }
}
