/*
 * Takes a one-time snapshot of the default display and resource display metrics when constructed:
 * SDK level, pixel width and height, raw rotation, a simplified orientation code and four density
 * values. Nothing is refreshed afterwards, so a fresh instance is needed to see sizes after a
 * rotation. Only width, height and the simplified orientation have getters, while toString reports
 * every captured field for logging.
 */
package com.belnelor.ixSmart.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public final class DeviceProbe {

	private Context context;
	private Display display;
	
	private int sdkVersion;
	
	private int width;
	private int height;
	private int orientation;
	/**
	 * Display rotation as reported by the display, kept apart from the simplified orientation code
	 * and only shown through toString.
	 */
	private int orientationRaw;
	
	private float densityDpi;
	private float scaledDensity;
	private float xdpi;
	private float ydpi;
	
	public DeviceProbe(Context context) {
		this.context = context;
		
		this.sdkVersion = Build.VERSION.SDK_INT;
		
		// Get the screen resolution
		this.display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				
		// Width and height follow the display's current rotation, so they swap between portrait
		// and landscape snapshots.
		this.width = display.getWidth();
		this.height = display.getHeight();
		this.orientationRaw = display.getOrientation();
		
		// Portrait maps to 1, and every other configuration orientation maps to 2, including
		// landscape and undefined values.
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.orientation = 1;
		} else {
			this.orientation = 2;
		}

		this.densityDpi = this.context.getResources().getDisplayMetrics().densityDpi;
		this.scaledDensity = this.context.getResources().getDisplayMetrics().scaledDensity;
		this.xdpi = this.context.getResources().getDisplayMetrics().xdpi;
		this.ydpi = this.context.getResources().getDisplayMetrics().ydpi;
	}
	
	public final int getWidth() {
		return this.width;
	}
	public final int getHeight() {
		return this.height;
	}
	/**
	 * Returns 1 for portrait and 2 otherwise, never the raw display rotation.
	 */
	public final int getOrientation() {
		return this.orientation;
	}
	
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceProbe [sdkVersion=").append(this.sdkVersion);
        sb.append(", width=").append(this.width);
        sb.append(", height=").append(this.height);
        sb.append(", orientation=").append(this.orientation);
        sb.append(", orientationRaw=").append(this.orientationRaw);
        sb.append(", densityDpi=").append(this.densityDpi);
        sb.append(", scaledDensity=").append(this.scaledDensity);
        sb.append(", xdpi=").append(this.xdpi);
        sb.append(", ydpi=").append(this.ydpi);
        sb.append("]");
        return sb.toString();
    }
}
