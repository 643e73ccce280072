/*
 * Cancels any pending keypad, then writes the target edit text, keypad type and length limit into
 * the activity before posting the type as a handler message, so showKeypad runs with those fields
 * set. Clicks while a keypad is shown change nothing.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

/**
 * Launches the keypad for the edit text when no keypad is shown.
 */
final class EditTextClickListener implements OnClickListener {
	private IxAbstractKeypadActivity activity;
	private final EditText editText;
	private final int keypadType;
	private final int maxInputLength;
	
	EditTextClickListener(IxAbstractKeypadActivity activity, EditText editText, int keypadType, int maxInputLength) {
		this.activity = activity;
		this.editText = editText;
		this.keypadType = keypadType;
		this.maxInputLength = maxInputLength;
	}
	
	public void onClick(View v) {
		if ( this.activity.keypadType == this.activity.KEY_VIEW_NONE ) {
			this.activity.cancelPendingKeypad();
			this.activity.editText = this.editText;
			this.activity.keypadType = this.keypadType;
			this.activity.maxInputLength = this.maxInputLength;
			this.activity.handler.sendEmptyMessage(this.keypadType);
		}
	}
}
