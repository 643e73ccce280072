/*
 * Runnable that asks the QWERTY keypad view to refresh its target text.
 */
package com.belnelor.keycryptm;

final class QwertyKeypadUpdater implements Runnable {
	private IxKeypadQwertyView view;
	
	QwertyKeypadUpdater( IxKeypadQwertyView view ) {
		this.view = view;
	}

	public void run() {
		this.view.refreshTargetText();
	}
}
