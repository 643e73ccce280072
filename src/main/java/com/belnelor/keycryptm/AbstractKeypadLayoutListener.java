/*
 * On the first layout pass, records the keypad layout's top offset as the activity's inputOffset,
 * then unregisters itself so later layouts leave the value untouched.
 */
package com.belnelor.keycryptm;

import android.view.ViewTreeObserver.OnGlobalLayoutListener;

/*package*/
final class AbstractKeypadLayoutListener implements OnGlobalLayoutListener {
	private IxAbstractKeypadActivity activity;
	
	AbstractKeypadLayoutListener( IxAbstractKeypadActivity activity ) {
		this.activity = activity;
	}
	
	public void onGlobalLayout() {
		this.activity.inputOffset = IxAbstractKeypadActivity.getTopOffset(this.activity.keypadLayout);
	
		this.activity.keypadLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
