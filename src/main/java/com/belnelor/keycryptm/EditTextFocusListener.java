/*
 * Retargets the keypad whenever its edit text gains focus, even while a keypad is shown. It
 * cancels any pending keypad, sets the activity's edit text, keypad type and length limit, then
 * posts the type so the handler shows the matching keypad.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

/**
 * Launches the keypad for the edit text when it gains focus and removes it
 * when focus is lost.
 */
final class EditTextFocusListener implements OnFocusChangeListener {
	private IxAbstractKeypadActivity activity;
	private final EditText editText;
	private final int keypadType;
	private final int maxInputLength;
	
	EditTextFocusListener( IxAbstractKeypadActivity activity, EditText editText, int keypadType, int maxInputLength ) {
		this.activity = activity;
		this.editText = editText;
		this.keypadType = keypadType;
		this.maxInputLength = maxInputLength;
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		if ( hasFocus ) {
			this.activity.cancelPendingKeypad();
			this.activity.editText = this.editText;
			this.activity.keypadType = this.keypadType;
			this.activity.maxInputLength = this.maxInputLength;
			this.activity.handler.sendEmptyMessage(this.keypadType);
		} else {
			this.activity.hideKeypad();
		}
	}
}
