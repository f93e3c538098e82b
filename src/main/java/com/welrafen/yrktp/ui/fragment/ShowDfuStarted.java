package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$16 implements Runnable {
    final GaugingFragment$5 this$1;

    GaugingFragment$5$16(GaugingFragment$5 outer) {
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
