package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class QwertyButtonClickListener implements OnClickListener {
	private IxKeypadQwertyView view;
	
	QwertyButtonClickListener( IxKeypadQwertyView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		this.view.toggleMode();
	}
}
