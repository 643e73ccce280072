/*
 * Each click removes the last input of the QWERTY keypad view through the view's static helper.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class QwertyClearClickListener implements OnClickListener {
	private IxKeypadQwertyView view;
	
	QwertyClearClickListener (IxKeypadQwertyView view) {
		this.view = view;
	}
	public void onClick (View v) {
		IxKeypadQwertyView.removeLastInput(view);
	}
}
