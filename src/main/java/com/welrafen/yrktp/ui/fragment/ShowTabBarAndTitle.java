package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$7 implements Runnable {
    final GaugingFragment$5 this$1;

    GaugingFragment$5$7(GaugingFragment$5 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Same GONE-only check as GaugingFragment$5$3, then the title text is reset.
        if (this.this$1.this$0.mRadioGroup.getVisibility() == 8) {
            this.this$1.this$0.mRadioGroup.setVisibility(0);
        }

        this.this$1.this$0.title.setText("监测");
    }
}
