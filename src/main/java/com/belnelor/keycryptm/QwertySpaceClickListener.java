/*
 * Each click enters a space into the QWERTY keypad view through the view's static helper.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class QwertySpaceClickListener implements OnClickListener {
	private IxKeypadQwertyView view;
	
	QwertySpaceClickListener( IxKeypadQwertyView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		IxKeypadQwertyView.inputSpace(this.view);
	}
}
