/*
 * Each click makes the QWERTY keypad view apply its key margins; nothing else is changed here.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class QwertyRemapClickListener implements OnClickListener {
	private IxKeypadQwertyView view;
	
	QwertyRemapClickListener( IxKeypadQwertyView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		this.view.applyKeyMargins();
	}
}
