package com.welrafen.yrktp.ui.fragment;

import android.content.DialogInterface;

import com.welrafen.yrktp.utils.ToastUtil;

class ShakeDialogListener implements DialogInterface.OnClickListener {
    final RingCallback callback;

    ShakeDialogListener(RingCallback callback) {
        this.callback = callback;
    }

    /**
     * Marks the fragment as started and closes alertDialog; which button was pressed is not
     * checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.callback.fragment.startState = true;
        if (!this.callback.fragment.startState) {
            ToastUtil.show(this.callback.fragment.getActivity(), "请摇晃戒指链接设备，如果无法链接，请尝试重新启动APP");
        } else {
            this.callback.fragment.alertDialog.dismiss();
        }

    }
}
