/*
 * Closes the custom input activity on click. No result is set here, so no input data is returned.
 */
package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class CustomInputCancelListener implements OnClickListener {
	private IxCustomInputActivity activity;
	
	CustomInputCancelListener(IxCustomInputActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		this.activity.finish();
	}
}
