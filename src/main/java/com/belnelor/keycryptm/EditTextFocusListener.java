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
	private final int position;
	private final int inputType;
	
	EditTextFocusListener( IxAbstractKeypadActivity activity, EditText editText, int position, int inputType ) {
		this.activity = activity;
		this.editText = editText;
		this.position = position;
		this.inputType = inputType;
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		if ( hasFocus ) {
			this.activity.cancelPendingKeypad();
			this.activity.editText = this.editText;
			this.activity.keypadType = this.position;
			this.activity.maxInputLength = this.inputType;
			this.activity.handler.sendEmptyMessage(this.position);
		} else {
			this.activity.hideKeypad();
		}
	}
}
