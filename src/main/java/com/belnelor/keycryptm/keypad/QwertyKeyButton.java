/*
 * Creates a key button whose pressed-state background is a drawable chosen by mode: a numeric
 * variant or an English variant. The lookup tries the name with the given prefix first, then the
 * plain name.
 */
package com.belnelor.keycryptm.keypad;

import android.content.Context;
import android.content.res.Resources;

/**
 * A generic qwerty character button with a pressed background drawable.
 */
public final class QwertyKeyButton extends KeyButton {

    public QwertyKeyButton(Context context, boolean numericMode, String prefix) {
        super(context);
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        int backgroundRid;
        if (numericMode) {
            backgroundRid = resources.getIdentifier(prefix + "zix_qwerty_num_btn_press", "drawable", packageName);
            if (0 == backgroundRid) {
                backgroundRid = resources.getIdentifier("zix_qwerty_num_btn_press", "drawable", packageName);
            }
        } else {
            backgroundRid = resources.getIdentifier(prefix + "zix_qwerty_eng_btn_press", "drawable", packageName);
            if (0 == backgroundRid) {
                backgroundRid = resources.getIdentifier("zix_qwerty_eng_btn_press", "drawable", packageName);
            }
        }
        // When neither name resolves, backgroundRid is 0, and passing 0 to setBackgroundResource
        // removes the background.
        this.setBackgroundResource(backgroundRid);
    }
}
