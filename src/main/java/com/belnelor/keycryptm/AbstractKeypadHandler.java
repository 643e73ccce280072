/*
 * The edit-text listeners post the keypad type as the message code. Codes 1 and 2 go to
 * showKeypad, and any other code is dropped.
 */
package com.belnelor.keycryptm;

import android.os.Handler;
import android.os.Message;

/**
 * Starts the keypad requested by a message.
 */
final class AbstractKeypadHandler extends Handler {
	private IxAbstractKeypadActivity activity;
	
	AbstractKeypadHandler(IxAbstractKeypadActivity activity) {
		this.activity = activity;
	}

	public void handleMessage( Message msg ) {
		switch( msg.what ) {
			case 1 :
			case 2 :
				activity.showKeypad(msg.what);
				break;
		}
	}
}
