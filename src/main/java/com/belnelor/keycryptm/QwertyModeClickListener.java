/*
 * Each click toggles the QWERTY keypad view's mode; the modes themselves are kept by the view.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class QwertyModeClickListener implements OnClickListener {
	private IxKeypadQwertyView view;
	
	QwertyModeClickListener( IxKeypadQwertyView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		this.view.toggleMode();
	}
}
