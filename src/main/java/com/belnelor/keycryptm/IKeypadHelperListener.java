/*
 * Callbacks a keypad host implements to hear about the keypad's lifecycle, touches, input changes
 * and rule violations. IxCustomInputActivity calls onKeypadFinish() and
 * onTouchFromKeypadView(MotionEvent, int) by name through reflection, so those signatures must not
 * change.
 */
package com.belnelor.keycryptm;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.EditText;

public interface IKeypadHelperListener {
	void onKeypadCreate();
	
	void onTouchFromKeypadView(MotionEvent event, int usableHeightByStatusBar);
	
	void onKeypadFinish();

	void onKeypadFinish(int result);
	
	void onInitializing(boolean start);
	
	void onInputChanged(EditText editText, int nLength);

	void syncViewChangeHeight(int height);
	
	void setForInputType(int inputIndex, int position, int charType);
	
	void setCurrentInputContext(Context context);
	
	void onFocusEditText(EditText editText);

	void inputViolationOccured(int violation);

}
