package com.belnelor.keycryptm.crypto;

import android.content.DialogInterface;

final class BClosure3 implements DialogInterface.OnClickListener {
    private KeypadController controller;

    BClosure3(KeypadController kc) {
        controller = kc;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
