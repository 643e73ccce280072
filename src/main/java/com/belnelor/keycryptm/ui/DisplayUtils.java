/*
 * Static helpers that measure the screen in pixels: the full physical display size, the usable
 * size apps get, and status bar, navigation bar, bottom inset, right inset and cutout heights.
 * Navigation bar height comes from the framework's dimension resource when present, otherwise from
 * real minus usable height. The inset methods compare usable size plus that height against the
 * real size.
 */
package com.belnelor.keycryptm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

public final class DisplayUtils {

  public static int getNavigationBarHeight(Context context) {
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
      return 0;
    }

    // A positive id means the platform defines the dimension; the float result is truncated to an
    // int.
    int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return (int) context.getResources().getDimension(resourceId);
    }

    // Fallback: the usable height is smaller than the physical height by the bar, e.g. real 1920
    // minus usable 1794 gives 126.
    Point screenBounds = getDisplaySize(context);
    if (screenBounds != null) {
      Point realScreenBounds = getRealDisplaySize(context);
      if (screenBounds.y < realScreenBounds.y) {
        return (realScreenBounds.y - screenBounds.y);
      }
    }

    return 0;
  }

  /**
   * Returns null for a null context or below HONEYCOMB_MR2, which callers treat as no bar or
   * inset.
   */
  private static Point getDisplaySize(Context context) {
    if (context == null)
      return null;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
      return null;

    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point displaySize = new Point();
    display.getSize(displaySize);
    return displaySize;
  }

  public static Point getRealDisplaySize(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    Point realDisplaySize = new Point();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealSize(realDisplaySize);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // Between ICE_CREAM_SANDWICH and JELLY_BEAN_MR1 the raw size getters are reached through
      // reflection; any failure is swallowed and leaves both values 0.
      try {
        realDisplaySize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
        realDisplaySize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      } catch (NoSuchMethodException e) {

      }
    } else {
      // Oldest path: falls back to the resource display metrics.
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      realDisplaySize.x = metrics.widthPixels;
      realDisplaySize.y = metrics.heightPixels;
    }
    return realDisplaySize;
  }

  public static int getStatusBarHeight(Context context) {
    int result = 0;
    if (context == null)
      return 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
        "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static int getBottomInset(Context context) {
    int result = 0;
    if (context == null)
      return 0;

    Point screenBounds = getDisplaySize(context);
    if (screenBounds == null) {
      return 0;
    }
    // Any height the navigation bar does not explain is returned, e.g. real 2000, usable 1794 and
    // bar 126 give 80; a matching sum gives 0.
    if ((screenBounds.y + DisplayUtils.getNavigationBarHeight(context)) != getRealDisplaySize(context).y) {
      result = getRealDisplaySize(context).y - (screenBounds.y + DisplayUtils.getNavigationBarHeight(context));
    }
    return result;
  }

  public static int getRightInset(Context context) {
    int result = 0;
    if (context == null)
      return 0;

    Point screenBounds = getDisplaySize(context);
    if (screenBounds == null) {
      return 0;
    }
    // Same check across the width, still adding the navigation bar height to the usable width.
    if ((screenBounds.x + DisplayUtils.getNavigationBarHeight(context)) != getRealDisplaySize(context).x) {
      result = getRealDisplaySize(context).x - (screenBounds.x + DisplayUtils.getNavigationBarHeight(context));
    }
    return result;
  }

  public static int getCutoutHeight(Activity activity) {
    if (Build.VERSION_CODES.P > Build.VERSION.SDK_INT) {
      return 0;
    }
    DisplayCutout cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
    if (cutout == null) {
      return 0;
    }
    // Only the first bounding rectangle's height is reported.
    return ((Rect) cutout.getBoundingRects().get(0)).height();
  }
}
