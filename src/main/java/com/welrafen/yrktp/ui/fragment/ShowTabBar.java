package com.welrafen.yrktp.ui.fragment;

import android.view.View;

class ShowTabBar implements Runnable {
    final RingCallback callback;

    ShowTabBar(RingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only GONE (8) becomes VISIBLE (0); an INVISIBLE group stays hidden.
        if (this.callback.fragment.mRadioGroup.getVisibility() == View.GONE) {
            this.callback.fragment.mRadioGroup.setVisibility(View.VISIBLE);
        }

    }
}
