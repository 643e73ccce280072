/*
 * Reports every touch as handled by returning true, so touches on the view it is attached to go no
 * further.
 */
package com.belnelor.keycryptm.crypto;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    private KeypadController controller;

    ConsumeTouchListener(KeypadController kc) {
        controller = kc;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
