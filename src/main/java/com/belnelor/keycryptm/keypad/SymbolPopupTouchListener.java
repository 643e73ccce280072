/*
 * Handles touches on a QwertyKeypad2: finds the key under the finger through the keypad's static
 * helpers and previews it in the popup container on DOWN and MOVE. On UP it removes the preview
 * and clicks the key; CANCEL and touches outside any key only remove it.
 */
package com.belnelor.keycryptm.keypad;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 자판에서 키 입력 시 Popup 표시를 처리하는 Touch Listener.
 */
final class SymbolPopupTouchListener implements View.OnTouchListener {
    // 자판 뷰 참조.
    private QwertyKeypad2 owner;

    // Popup 컨테이너.
    private RelativeLayout popupLayout;

    SymbolPopupTouchListener(QwertyKeypad2 keypadView, RelativeLayout popupContainer) {
        owner = keypadView;
        popupLayout = popupContainer;
    }

    public boolean onTouch(View v, MotionEvent event) {
        int nRow = QwertyKeypad2.findRowAt(owner, (int) event.getY());
        if (nRow < 0) {
            popupLayout.removeAllViews();
            return true;
        }

        int nCol = QwertyKeypad2.findColumnAt(owner, nRow, (int) event.getX());
        if (nCol < 0) {
            popupLayout.removeAllViews();
            return true;
        }

        // 기능키나 보안문자 키패드 등일 때는 두글자 이상이다.
        if (1 < owner.keyLabels[nRow][nCol].length()) {
            popupLayout.removeAllViews();
            // Keys labelled with more than one character fall back to the view's normal touch
            // handling and never show a preview.
            return false;
        }

        // Sliding the finger re-targets the preview on MOVE, so the key clicked on UP is the one
        // under the finger at release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            QwertyKeypad2.showKeyPopup(owner, nRow, nCol);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Because this listener returns true for the whole sequence, the button never sees the
            // touch itself and is clicked manually instead.
            popupLayout.removeAllViews();

            // 수동으로 버튼의 이벤트를 발생시킨다.
            owner.keys[nRow][nCol].performClick();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            QwertyKeypad2.showKeyPopup(owner, nRow, nCol);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            popupLayout.removeAllViews();
        }

        return true;
    }

}
