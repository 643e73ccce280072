/*
 * Forwards a click to onDebouncedClick only when over 600 ms of uptime have passed since the
 * previous click.
 */
package com.belnelor.keycryptm.ui;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

	public abstract void onDebouncedClick(View v);

	private long lastClickTime;

	@Override
	public final void onClick(View v) {
		long currentTime = SystemClock.uptimeMillis();
		long diff = currentTime - lastClickTime;
		// Dropped clicks also reset the timer, so a steady stream of fast clicks is dropped in
		// full.
		lastClickTime = currentTime;
		if (diff <= 600) {
			return;
		}
		onDebouncedClick(v);
	}
}
