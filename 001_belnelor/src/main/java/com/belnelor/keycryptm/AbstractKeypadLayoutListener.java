package com.belnelor.keycryptm;

import android.view.ViewTreeObserver.OnGlobalLayoutListener;

/*package*/
final class AbstractKeypadLayoutListener implements OnGlobalLayoutListener {
	private IxAbstractKeypadActivity activity;
	
	AbstractKeypadLayoutListener( IxAbstractKeypadActivity activity ) {
		this.activity = activity;
	}
	
	public void onGlobalLayout() {
		int tvWidth = this.activity.contentView.getWidth();
		int tvHeight = this.activity.contentView.getHeight();
		
		this.activity.statusBarHeight = IxAbstractKeypadActivity.getStatusBarHeight(this.activity.contentView);
	
		this.activity.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
