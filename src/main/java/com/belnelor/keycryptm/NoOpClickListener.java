/*
 * Swallows clicks: the view becomes clickable but nothing happens.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

// Do nothing
final class NoOpClickListener implements OnClickListener {
	public void onClick(View v) {
		return;
	}
}
