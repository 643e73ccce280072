/*
 * Drives the key preview popup for a QwertyKeypad: the touch point is mapped to a row and column
 * by the keypad's static helpers, DOWN and MOVE show the popup for that key, UP closes it and
 * clicks the key, and CANCEL closes it. Touches off every key close the popup.
 */
package com.belnelor.keycryptm.keypad;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 자판에서 키 입력 시 Popup 표시를 처리하는 Touch Listener.
 */
final class QwertyPopupTouchListener implements View.OnTouchListener {
    // 자판 뷰 참조.
    private QwertyKeypad owner;

    // Popup 컨테이너.
    private RelativeLayout popupLayout;

    QwertyPopupTouchListener(QwertyKeypad keypad, RelativeLayout popupContainer) {
        owner = keypad;
        popupLayout = popupContainer;
    }

    public boolean onTouch(View v, MotionEvent event) {
        int nRow = QwertyKeypad.findRowAt(owner, (int) event.getY());
        if (nRow < 0) {
            popupLayout.removeAllViews();
            return true;
        }

        int nCol = QwertyKeypad.findColumnAt(owner, nRow, (int) event.getX());
        if (nCol < 0) {
            popupLayout.removeAllViews();
            return true;
        }

        // 기능키나 보안문자 키패드 등일 때는 두글자 이상이다.
        if (1 < owner.shuffledLabels[nRow][nCol].length()) {
            popupLayout.removeAllViews();
            // Returning false leaves function keys and multi-character keys to their own touch
            // handling.
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            QwertyKeypad.showKeyPopup(owner, nRow, nCol);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The touch sequence is consumed here, so single-character keys only get a click
            // through this manual performClick.
            popupLayout.removeAllViews();

            // 수동으로 버튼의 이벤트를 발생시킨다.
            owner.keys[nRow][nCol].performClick();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            QwertyKeypad.showKeyPopup(owner, nRow, nCol);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            popupLayout.removeAllViews();
        }

        return true;
    }

}
