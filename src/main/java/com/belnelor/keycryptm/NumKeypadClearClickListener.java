/*
 * Each click asks the numeric keypad view to remove its last input, one removal per click.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class NumKeypadClearClickListener implements OnClickListener {
	private IxKeypadNumView view;
	
	NumKeypadClearClickListener( IxKeypadNumView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		this.view.removeLastInput();
	}
}
