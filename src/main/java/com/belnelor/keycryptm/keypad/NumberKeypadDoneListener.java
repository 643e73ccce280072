package com.belnelor.keycryptm.keypad;

import android.view.View;

/**
 * 숫자 자판에서 완료/숨기기 버튼을 눌렀을 때 동작 정의.
 */
final class NumberKeypadDoneListener implements View.OnClickListener {
    // 숫자패드 뷰 참조.
    private NumberKeypadView owner;

    NumberKeypadDoneListener(NumberKeypadView keypad) {
        owner = keypad;
    }

    /**
     * Needs owner.confirmButton set beforehand. The hide key then acts exactly like the confirm
     * button.
     */
    public void onClick(View v) {
        owner.confirmButton.performClick();
    }

}
