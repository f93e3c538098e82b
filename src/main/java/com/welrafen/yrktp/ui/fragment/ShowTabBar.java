package com.welrafen.yrktp.ui.fragment;

class GaugingFragment$5$3 implements Runnable {
    final GaugingFragment$5 this$1;

    GaugingFragment$5$3(GaugingFragment$5 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Only GONE (8) becomes VISIBLE (0); an INVISIBLE group stays hidden.
        if (this.this$1.this$0.mRadioGroup.getVisibility() == 8) {
            this.this$1.this$0.mRadioGroup.setVisibility(0);
        }

    }
}
