/*
 * A Dialog whose only content is a TextView filled through setMessage; touching outside the dialog
 * closes it.
 */
package com.belnelor.keycryptm.keypad;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * 최소 입력 길이 안내 등 확인 메시지를 자판 위에 띄우는 대화상자.
 */
public final class ConfirmDialog extends Dialog {

    private final TextView messageView;

    /**
     * True while the activity is not finishing; the dialog takes that same activity as its
     * context.
     */
    public static boolean canShow(Activity activity) {
        return !activity.isFinishing();
    }

    public ConfirmDialog(Activity activity) {
        super(activity);
        messageView = new TextView(activity);
        setContentView(messageView);
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
