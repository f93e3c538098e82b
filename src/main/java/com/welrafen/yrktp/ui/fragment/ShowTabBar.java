package com.welrafen.yrktp.ui.fragment;

class ShowTabBar implements Runnable {
    final RingCallback this$1;

    ShowTabBar(RingCallback outer) {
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
