/*
 * Runnable that asks the numeric keypad view to update its edit text.
 */
package com.belnelor.keycryptm;

final class NumKeypadUpdater implements Runnable {
	private IxKeypadNumView view;
	
	NumKeypadUpdater( IxKeypadNumView view ) {
		this.view = view;
	}

	public void run() {
		this.view.updateEditText();
	}
}
