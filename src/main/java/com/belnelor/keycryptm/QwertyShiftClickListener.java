/*
 * Each click toggles shift on the QWERTY keypad view through the view's static helper.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class QwertyShiftClickListener implements OnClickListener {
	private IxKeypadQwertyView view;
	
	QwertyShiftClickListener( IxKeypadQwertyView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		IxKeypadQwertyView.toggleShift(this.view);
	}
}
