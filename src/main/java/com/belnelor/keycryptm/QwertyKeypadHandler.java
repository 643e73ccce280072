/*
 * Message 0 removes the last QWERTY input and queues itself again after 50 ms, repeating until
 * message 0 is removed from the queue. Other codes are ignored.
 */
package com.belnelor.keycryptm;

import android.os.Handler;
import android.os.Message;

/**
 * QWERTY keypad handler
 * 
 *
 */
final class QwertyKeypadHandler extends Handler {
	private IxKeypadQwertyView view;
	
	QwertyKeypadHandler( IxKeypadQwertyView view ) {
		this.view = view;
	}

	public void handleMessage( Message msg ) {
		switch( msg.what ) {
			case 0 :
				IxKeypadQwertyView.removeLastInput(this.view);
				this.view.keyHandler.sendEmptyMessageDelayed(0, 50L);
				break;
		}
	}
}
