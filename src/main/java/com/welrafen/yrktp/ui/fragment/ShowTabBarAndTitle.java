package com.welrafen.yrktp.ui.fragment;

class ShowTabBarAndTitle implements Runnable {
    final RingCallback this$1;

    ShowTabBarAndTitle(RingCallback outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Same GONE-only check as ShowTabBar, then the title text is reset.
        if (this.this$1.this$0.mRadioGroup.getVisibility() == 8) {
            this.this$1.this$0.mRadioGroup.setVisibility(0);
        }

        this.this$1.this$0.title.setText("监测");
    }
}
