/*
 * Enters the key at its fixed index when the finger lifts, not on press, so a cancelled touch
 * enters nothing. Returning false lets the view's own handling continue.
 */
package com.belnelor.keycryptm;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class QwertyKeyTouchListener implements OnTouchListener {
	private IxKeypadQwertyView view;
	private final int keyIndex;
	
	QwertyKeyTouchListener( IxKeypadQwertyView view, int keyIndex ) {
		this.view = view;
		this.keyIndex = keyIndex;
	}

	public boolean onTouch (View v, MotionEvent event) {
		switch ( event.getAction() ) {
			case MotionEvent.ACTION_UP :
				IxKeypadQwertyView.inputKeyAt(this.view, this.keyIndex);
				break;
		}
		
		return false;
	}
}
