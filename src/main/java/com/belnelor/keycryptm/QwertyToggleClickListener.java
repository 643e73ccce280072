package com.belnelor.keycryptm;

import android.view.View;
import android.view.View.OnClickListener;

final class QwertyToggleClickListener implements OnClickListener {
	private IxKeypadQwertyView view;
	
	QwertyToggleClickListener( IxKeypadQwertyView view ) {
		this.view = view;
	}
	
	public void onClick(View v) {
		IxKeypadQwertyView.toggleShift(this.view);
	}
}
