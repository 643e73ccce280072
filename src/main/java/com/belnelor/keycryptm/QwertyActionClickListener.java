package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class QwertyActionClickListener implements OnClickListener {
	private IxKeypadQwertyView view;
	
	QwertyActionClickListener( IxKeypadQwertyView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		this.view.applyKeyMargins();
	}
}
