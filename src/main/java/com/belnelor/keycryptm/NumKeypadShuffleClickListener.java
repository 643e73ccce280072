/*
 * Each click reorders the digit keys using a fresh random permutation of 0..9, requested as kind
 * 113 with size 10.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class NumKeypadShuffleClickListener implements OnClickListener {
	private IxKeypadNumView view;
	
	NumKeypadShuffleClickListener( IxKeypadNumView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		this.view.applyDigitOrder(SecurityUtil.getRandomPermutation(113, 10));
	}
}
