package com.welrafen.yrktp.ui.fragment;

import android.content.DialogInterface;

class GaugingFragment$18 implements DialogInterface.OnClickListener {
    final GaugingFragment this$0;

    GaugingFragment$18(GaugingFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Any button wired to this listener dials the fixed number; which is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.this$0.callPhone("13800000000");
    }
}
