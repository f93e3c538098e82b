package com.welrafen.yrktp.ui.fragment;

class ShowTabBarAndTitle implements Runnable {
    final RingCallback callback;

    ShowTabBarAndTitle(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Same GONE-only check as ShowTabBar, then the title text is reset.
        if (this.callback.fragment.mRadioGroup.getVisibility() == 8) {
            this.callback.fragment.mRadioGroup.setVisibility(0);
        }

        this.callback.fragment.title.setText("监测");
    }
}
