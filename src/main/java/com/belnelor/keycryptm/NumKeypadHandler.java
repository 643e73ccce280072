package com.belnelor.keycryptm;

import android.os.Handler;
import android.os.Message;

/**
 * Repeats the clear action of the numeric keypad view while message 0 keeps
 * being sent.
 */
final class NumKeypadHandler extends Handler {
	private IxKeypadNumView view;
	
	NumKeypadHandler(IxKeypadNumView view) {
		this.view = view;
	}

	public void handleMessage( Message msg ) {
		switch ( msg.what ) {
			case 0 :
				this.view.removeLastInput();
				// Re-posts itself every 50 ms, so the repeat only stops when the pending message 0
				// is removed.
				this.view.handler.sendEmptyMessageDelayed(0, 50L);
		}
	}
}
