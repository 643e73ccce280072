/*
 * Ties one numeric key to the index fixed at construction and passes that index to inputDigit on
 * every click.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class NumKeypadKeyClickListener implements OnClickListener {
	private IxKeypadNumView view;
	private final int keyIndex;
	
	NumKeypadKeyClickListener( IxKeypadNumView view, int keyIndex ) {
		this.view = view;
		this.keyIndex = keyIndex;
	}
	
	public void onClick(View v) {
		this.view.inputDigit(this.keyIndex);
	}
}
