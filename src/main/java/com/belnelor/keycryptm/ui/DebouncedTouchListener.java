/*
 * Passes a touch event to onDebouncedTouch only when over 600 ms of uptime have passed since the
 * previous event, whatever its action type.
 */
package com.belnelor.keycryptm.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public abstract class DebouncedTouchListener implements View.OnTouchListener {

	public abstract boolean onDebouncedTouch(View v);

	private long lastTouchTime;

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		long currentTime = SystemClock.uptimeMillis();
		long diff = currentTime - lastTouchTime;
		lastTouchTime = currentTime;
		if (diff <= 600) {
			// Returning false leaves the dropped event unconsumed.
			return false;
		}
		return onDebouncedTouch(v);
	}
}
