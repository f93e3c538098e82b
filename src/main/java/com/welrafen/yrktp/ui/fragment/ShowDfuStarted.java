package com.welrafen.yrktp.ui.fragment;

class ShowDfuStarted implements Runnable {
    final RingCallback this$1;

    ShowDfuStarted(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // progressDialog may be null; then the upgrade texts are skipped and nothing happens.
        if (this.this$1.this$0.progressDialog != null) {
            this.this$1.this$0.progressDialog.setTitle("开始升级...");
            this.this$1.this$0.progressDialog.setContent("请稍等正在升级中...");
        }

    }
}
