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
	private final int code;
	private final int mode;
	
	EditTextClickListener(IxAbstractKeypadActivity activity, EditText editText, int code, int mode) {
		this.activity = activity;
		this.editText = editText;
		this.code = code;
		this.mode = mode;
	}
	
	public void onClick(View v) {
		if ( this.activity.keypadType == 0 ) {
			this.activity.cancelPendingKeypad();
			this.activity.editText = this.editText;
			this.activity.keypadType = this.code;
			this.activity.maxInputLength = this.mode;
			this.activity.handler.sendEmptyMessage(this.code);
		}
	}
}
