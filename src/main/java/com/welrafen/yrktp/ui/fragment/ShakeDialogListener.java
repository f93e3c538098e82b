package com.welrafen.yrktp.ui.fragment;

import android.content.DialogInterface;

import com.welrafen.yrktp.utils.ToastUtil;

class ShakeDialogListener implements DialogInterface.OnClickListener {
    final RingCallback this$1;

    ShakeDialogListener(RingCallback outer) {
        this.this$1 = outer;
    }

    /**
     * Marks the fragment as started and closes alertDialog; which button was pressed is not
     * checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.startState = true;
        if (!this.this$1.this$0.startState) {
            ToastUtil.show(this.this$1.this$0.getActivity(), "请摇晃戒指链接设备，如果无法链接，请尝试重新启动APP");
        } else {
            this.this$1.this$0.alertDialog.dismiss();
        }

    }
}
