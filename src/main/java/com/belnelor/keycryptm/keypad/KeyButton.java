package com.belnelor.keycryptm.keypad;

import android.content.Context;
import android.view.View;

/**
 * 자판의 키 한 개. 글자는 그리지 않고 배경과 그 위의 키캡 이미지로 표시한다.
 */
public class KeyButton extends View {

    /**
     * Both keypads lay separate ImageViews over these views for the key images.
     */
    public KeyButton(Context context) {
        super(context);
    }
}
