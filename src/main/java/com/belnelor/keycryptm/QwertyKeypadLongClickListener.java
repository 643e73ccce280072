/*
 * A long press restarts the repeating removal with one message 0 queued on the view's key handler.
 * Returning true keeps a click from following.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnLongClickListener;

final class QwertyKeypadLongClickListener implements OnLongClickListener {
	private IxKeypadQwertyView view;
	
	QwertyKeypadLongClickListener( IxKeypadQwertyView view ) {
		this.view = view;
	}
	
	public boolean onLongClick(View v) {
		this.view.keyHandler.removeMessages(0);
		this.view.keyHandler.sendEmptyMessage(0);
		
		return true;
	}
}
