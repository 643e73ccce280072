package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class QwertyAccessClickListener implements OnClickListener {
	private IxKeypadQwertyView view;
	
	QwertyAccessClickListener( IxKeypadQwertyView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		IxKeypadQwertyView.inputSpace(this.view);
	}
}
