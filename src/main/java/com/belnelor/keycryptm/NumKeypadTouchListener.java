/*
 * When the finger lifts, removes queued message 0, which ends the repeating removal a long press
 * began. Returning false leaves normal touch and click handling intact.
 */
package com.belnelor.keycryptm;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class NumKeypadTouchListener implements OnTouchListener {
	private IxKeypadNumView view;
	
	NumKeypadTouchListener( IxKeypadNumView view ) {
		this.view = view;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		switch( event.getAction() ) {
			case MotionEvent.ACTION_UP :
				this.view.handler.removeMessages(0);
				break;
		}
		return false;
	}
}
