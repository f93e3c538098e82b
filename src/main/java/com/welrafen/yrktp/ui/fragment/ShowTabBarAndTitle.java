package com.welrafen.yrktp.ui.fragment;

import android.view.View;

class ShowTabBarAndTitle implements Runnable {
    final RingCallback callback;

    ShowTabBarAndTitle(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Same GONE-only check as ShowTabBar, then the title text is reset.
        if (this.callback.fragment.mRadioGroup.getVisibility() == View.GONE) {
            this.callback.fragment.mRadioGroup.setVisibility(View.VISIBLE);
        }

        this.callback.fragment.title.setText("监测");
    }
}
