/*
 * Builds preview bitmaps: a nine-patch bubble stretched to a computed size, with an action icon
 * scaled and centred near its top. The action string selects the icon drawable, first under the
 * given prefix and then unprefixed. Whether the action starts with a digit picks the black or the
 * white bubble. Names from buildHandoverName can be passed as the action, since the digit test
 * strips their prefix.
 */
package com.belnelor.keycryptm.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;

public final class HandoverImages {

  public static String buildHandoverName(String action, boolean flick, boolean longText) {
    String name = "zix_handover_" + action;

    // A single digit never gets the "_up" suffix
    boolean singleDigit = !TextUtils.isEmpty(action) && action.length() == 1
        && action.charAt(0) >= '0' && action.charAt(0) <= '9';
    // Flick wins over longText, but a flicked single digit falls through to the longText check,
    // e.g. ("7", true, true) gives zix_handover_7_sp.
    if (flick && !singleDigit) {
      name += "_up";
    } else if (longText) {
      name += "_sp";
    }
    return name;
  }

  private static boolean isDigitPrefixed(String action) {
    if (action.contains("zix_handover_")) {
      action = action.replace("zix_handover_", "");
    }
    // Requires a non-empty action after stripping, or charAt throws.
    char c = action.charAt(0);
    return c >= '0' && c <= '9';
  }

  public static Bitmap createHandoverBitmap(Context context, String action, int baseWidth, int baseHeight,
      String imagePrefix) {
    return createHandoverBitmap(context, action, baseWidth, -1, baseHeight, imagePrefix);
  }

  public static Bitmap createHandoverBitmap(Context context, String action, int baseWidth, int baseWidthFlick,
      int baseHeight, String imagePrefix) {
    // A prefixed resource overrides the bare one; getIdentifier gives 0 when the name is missing.
    int actionId = getDrawableId(context, imagePrefix + action);
    if (actionId == 0) {
      actionId = getDrawableId(context, action);
    }

    Bitmap actionIcon = BitmapFactory.decodeResource(context.getResources(), actionId);
    if (actionIcon == null) {
      return null;
    }

    int drawableId;
    if (isDigitPrefixed(action)) {
      drawableId = getDrawableId(context, imagePrefix + "zix_hover_black");
      if (drawableId == 0) {
        drawableId = getDrawableId(context, "zix_hover_black");
      }
    } else {
      drawableId = getDrawableId(context, imagePrefix + "zix_hover_white");
      if (drawableId == 0) {
        drawableId = getDrawableId(context, "zix_hover_white");
      }
    }

    NinePatchDrawable drawable;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      drawable = (NinePatchDrawable) context.getResources().getDrawable(drawableId, null);
    } else {
      drawable = (NinePatchDrawable) context.getResources().getDrawable(drawableId);
    }
    if (drawable == null) {
      return null;
    }
    return composeHandover(context, drawable, actionIcon, baseWidth, baseWidthFlick, baseHeight);
  }

  private static Bitmap composeHandover(Context context, NinePatchDrawable drawable, Bitmap actionIcon, int baseWidth,
      int baseWidthFlick, int baseHeight) {
    // Intrinsic width divided by 132 scales the extra 76 added to the width; a flick width above 0
    // replaces baseWidth. E.g. intrinsic 264, baseWidth 100 and baseHeight 80 give 2, making a 252
    // by 208 bitmap.
    float bitmapX = drawable.getIntrinsicWidth() / 132F;
    float width = (baseWidthFlick > 0) ? (baseWidthFlick + 76F * bitmapX) : (baseWidth + 76F * bitmapX);
    float height = baseHeight * 2.6F;
    Bitmap result = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);

    drawable.setBounds(0, 0, (int) width, (int) height);
    Canvas canvas = new Canvas(result);
    drawable.draw(canvas);

    float actionWidth, actionHeight;
    // Portrait fixes the icon width at baseWidth and landscape fixes its height at baseHeight;
    // both keep a 56 by 82 aspect, e.g. width 56 gives height 82.
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      actionWidth = baseWidth;
      actionHeight = actionWidth * 82F / 56F;
      actionIcon = Bitmap.createScaledBitmap(actionIcon, (int) actionWidth, (int) actionHeight, true);
    } else {
      actionHeight = baseHeight;
      actionWidth = actionHeight * 56F / 82F;
      actionIcon = Bitmap.createScaledBitmap(actionIcon, (int) actionWidth, (int) actionHeight, true);
    }

    // Centred horizontally, placed a tenth of the way down.
    float left = (width - actionWidth) / 2F;
    float top = height / 10F;
    canvas.drawBitmap(actionIcon, left, top, null);
    return result;
  }

  private static int getDrawableId(Context context, String id) {
    return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
  }
}
