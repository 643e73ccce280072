/*
 * A long press restarts the handler's repeating removal with exactly one message 0 queued.
 * Returning true keeps a click from following the long press.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnLongClickListener;

final class NumKeypadLongClickListener implements OnLongClickListener {
	private IxKeypadNumView view;
	
	NumKeypadLongClickListener( IxKeypadNumView view ) {
		this.view = view;
	}
	
	public boolean onLongClick(View v) {
		this.view.handler.removeMessages(0);
		this.view.handler.sendEmptyMessage(0);
		
		return true;
	}
}
