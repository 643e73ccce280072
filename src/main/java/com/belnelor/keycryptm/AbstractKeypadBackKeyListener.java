/*
 * Consumes the first press of the back key while a keypad is shown and hides the keypad instead.
 * Key repeats, releases, other keys, or a back press with no keypad return false, so default
 * handling goes on.
 */
package com.belnelor.keycryptm;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

final class AbstractKeypadBackKeyListener implements OnKeyListener {
	private IxAbstractKeypadActivity activity;
	
	AbstractKeypadBackKeyListener( IxAbstractKeypadActivity activity ) {
		this.activity = activity;
	}
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
			if ( keyCode == KeyEvent.KEYCODE_BACK ) {
				if ( event.getRepeatCount() == 0 ) {
					if ( this.activity.keypadType != this.activity.KEY_VIEW_NONE ) {
						this.activity.hideKeypad();
						return true;
					}
				}
			}
		}
		
		return false;
	}

}
