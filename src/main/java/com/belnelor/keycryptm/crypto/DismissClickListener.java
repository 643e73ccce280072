/*
 * Dialog button listener that just dismisses the dialog it was clicked in, whichever button was
 * pressed.
 */
package com.belnelor.keycryptm.crypto;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private KeypadController controller;

    DismissClickListener(KeypadController kc) {
        controller = kc;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
