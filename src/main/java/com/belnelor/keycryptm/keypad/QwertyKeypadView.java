/*
 * Builds and lays out a five-row QWERTY keypad inside an Activity: four rows of character keys and
 * a bottom row of function keys whose kinds and relative widths come from array resources, with
 * built-in defaults. The constructor reads the function-key, shift/delete and padding resources
 * and builds the view tree. measureAndLayout must then run to size every key from the screen,
 * insert gaps before chosen keys, compute key positions and draw the key images, because later
 * redraws and hit-tests read the arrays it fills. Clicks commit text through commitText, toggle
 * shift or symbol state, or forward to the base view's confirm and cancel buttons. The static
 * helpers map touch offsets back to a row and column through rowTops, keyLefts and keyHasLeftGap,
 * and show a preview image above a key in the overlay layout.
 */
package com.belnelor.keycryptm.keypad;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnelor.keycryptm.Defines;
import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.KeyInputState;
import com.belnelor.keycryptm.crypto.KeypadController;
import com.belnelor.keycryptm.crypto.SecureKeyManager;
import com.belnelor.keycryptm.ui.DisplayUtils;
import com.belnelor.keycryptm.ui.HandoverImages;
import com.belnelor.keycryptm.ui.SymbolSpeech;

/**
 * Key views are plain buttons laid out by nested LinearLayouts, while the visible labels are drawn
 * by a separate layer of absolutely positioned ImageViews. Any change to key sizes or gaps must
 * therefore be mirrored in rowTops and keyLefts, or the images and hit-testing will no longer line
 * up with the buttons.
 */
public final class QwertyKeypadView extends BaseKeypadView implements View.OnClickListener
{
    /**
     * Width in pixels of one ordinary character key, excluding margins; measureAndLayout derives
     * every other key width from it.
     */
    int keyUnitWidth;
    /**
     * For each row, [0] is the top and [1] the bottom pixel offset, in the coordinates the image
     * layer uses; computeKeyPositions fills it.
     */
    int[][] rowTops;
    /**
     * Left offset of each key. For a key with a left gap this is where the gap begins, and the key
     * itself starts keyUnitWidth / 2 + keyMarginX further right. Rows 0 to 3 include
     * keypadMarginLeft; row 4 does not.
     */
    int[][] keyLefts;
    /**
     * Width of shift and delete when no unit counts are configured: one and a half units plus one
     * margin. That equals one unit plus the extra space a left gap adds.
     */
    private int wideKeyWidth;
    /**
     * Bottom-row widths per function code. Each spans its weight in units plus the inner margins
     * the spanned keys would have had; a code absent from functionKeys keeps width 0.
     */
    private int modeKeyWidth;
    private int spaceKeyWidth;
    private int remapKeyWidth;
    private int hideKeyWidth;
    private int cancelKeyWidth;
    private int confirmKeyWidth;
    /**
     * Key units for shift and delete, read from the qwerty_shift_delete array. Both are 0 when
     * that array has other than two entries or holds a non-number.
     */
    private int shiftUnits;
    private int deleteUnits;
    /**
     * One entry per bottom-row slot: [0] is the function code (0 mode, 1 space, 2 remap, 3 hide, 4
     * cancel, 5 done) and [1] its width weight in key units.
     */
    private int[][] functionKeys;
    /**
     * Pixel widths from shiftUnits and deleteUnits. measureAndLayout sets both to 0 together or
     * both to nonzero, so checking either one tells whether the wide default applies.
     */
    private int shiftWidth;
    private int deleteWidth;
    private final int modeCode = 0;
    private final int spaceCode = 1;
    private final int remapCode = 2;
    private final int hideCode = 3;
    private final int cancelCode = 4;
    private final int confirmCode = 5;
    private final int rowCount = 5;
    private final int maxKeysPerRow = 10;
    /**
     * Per character row, the count of gap positions the shuffle chooses among. One more index than
     * this is drawn, so a gap can also fall after the last key. Row 3 counts only the keys after
     * shift.
     */
    private final int[] rowShuffleSizes = new int[] { 10, 10, 9, 7 };
    /**
     * Per character row, how many gaps are inserted. Each gap adds keyUnitWidth / 2 + keyMarginX
     * of width, and these counts are balanced against keysPerRow so that every row totals 11 units
     * plus 24 margins.
     */
    private final int[] rowShuffleCounts = new int[] { 2, 2, 4, 2 };
    private final int shiftOffState = 0;
    private final int shiftOnState = 1;
    private final int normalMode = 0;
    private final int capitalMode = 1;
    private final int specialMode = 2;
    private final int defaultMarginWidth = 5;
    private final int defaultMarginHeight = 8;
    /**
     * Fallback ratio of key height to width in portrait, used when the rate dimens are absent:
     * height is keyUnitWidth * 82 / 56.
     */
    private final int defaultPortraitWidthRate = 56;
    private final int defaultPortraitHeightRate = 82;
    /**
     * Landscape fallback: keyUnitWidth * 41 / 56, half the portrait height for the same width.
     */
    private final int defaultLandscapeHeightRate = 41;
    private final int defaultLandscapeWidthRate = 56;
    /**
     * Horizontal margin on each side of every key and of every row layout; 5 pixels unless a
     * qwerty_key_margin_width dimen exists.
     */
    int keyMarginX;
    /**
     * Vertical margin above and below every key; 8 pixels when no dimen is found. Two of these
     * separate adjacent rows.
     */
    private int keyMarginY;
    /**
     * Height of one key image and the basis of totalHeight; in landscape it may be shrunk to
     * respect the height cap.
     */
    int keyHeight;
    /**
     * Pixels left over from the integer division of the unit width. They are added as extra left
     * margin before the first key of each row, moving the keys toward the center.
     */
    private int extraSideGap;
    /**
     * Root padding from optional dimens, 0 when absent. keyLefts for rows 0 to 3 include the left
     * value, and it is subtracted again when placing images.
     */
    private int keypadMarginTop;
    private int keypadMarginBottom;
    private int keypadMarginLeft;
    private int keypadMarginRight;
    /**
     * Key buttons by row and column. Only the first keysPerRow[row] entries of each row are
     * created; the rest stay null.
     */
    QwertyKeyButton[][] keys;
    /**
     * ImageViews in the overlay layer, one per created key, that draw the visible label on top of
     * the button.
     */
    private ImageView[][] keyImages;
    private boolean isPortrait;
    private LinearLayout keyRowsContainer;
    private LinearLayout[] rowLayouts;
    /**
     * Key counts per row: ten, ten, nine, nine (shift at 0, seven keys, delete at 8), and one per
     * function slot.
     */
    int[] keysPerRow;
    private SymbolSpeech textFormatter;
    private KeypadController inputListener;
    private KeyInputState settings;
    /**
     * Screen y of the first key, minus the status bar height except in full screen with a display
     * cutout. It is refreshed on each layout of that key and used to place previews.
     */
    int screenOffsetY;
    private QwertyKeyButton modeKey;
    private QwertyKeyButton spaceKey;
    private QwertyKeyButton shiftKey;
    /**
     * Shared by the hide and done codes; when both are configured, the later slot overwrites the
     * reference.
     */
    private QwertyKeyButton actionKey;
    private QwertyKeyButton cancelKey;
    /**
     * TRUE where a half-key gap sits before the key in the current layout. updateKeyImages,
     * computeKeyPositions, findColumnAt and showKeyPopup all read it.
     */
    Boolean[][] keyHasLeftGap;

    /**
     * Reads layout resources first and builds the view last, because buildKeypadLayout sizes its
     * rows from functionKeys and keysPerRow. Sizes and positions stay unset until measureAndLayout
     * runs. Most resources are looked up with the settings' resource prefix first, then without
     * it.
     */
    public QwertyKeypadView(final Activity activity, final KeypadController inputListener, final KeyInputState settings) {
        super(activity);
        this.activity = activity;
        super.shifted = false;
        super.symbolMode = false;
        this.inputListener = inputListener;
        if (settings != null) {
            this.settings = settings;
            super.customAccessibility = settings.hasCustomAccessibility();
            super.applyTag(settings.getResourcePrefix());
        }
        // Function key names, for example {"mode","space","remap","hide"}, pair by index with the
        // weight array below. They are used only when both arrays exist and have the same length.
        int layoutResId = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_func_key", "array", super.context.getPackageName());
        if (layoutResId == 0) {
            layoutResId = super.resources.getIdentifier("qwerty_func_key", "array", super.context.getPackageName());
        }
        if (layoutResId != 0) {
            final String[] functionKeyNames = super.resources.getStringArray(layoutResId);
            layoutResId = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_func_weight", "array", super.context.getPackageName());
            if (layoutResId == 0) {
                layoutResId = super.resources.getIdentifier("qwerty_func_weight", "array", super.context.getPackageName());
            }
            if (layoutResId != 0) {
                final String[] functionKeyWeights = super.resources.getStringArray(layoutResId);
                if (functionKeyNames.length == functionKeyWeights.length) {
                    this.functionKeys = new int[functionKeyNames.length][2];
                    for (int i = 0; i < functionKeyNames.length; ++i) {
                        if (functionKeyNames[i].equalsIgnoreCase("mode")) {
                            this.functionKeys[i][0] = 0;
                        }
                        else if (functionKeyNames[i].equalsIgnoreCase("space")) {
                            this.functionKeys[i][0] = 1;
                        }
                        else if (functionKeyNames[i].equalsIgnoreCase("remap")) {
                            this.functionKeys[i][0] = 2;
                        }
                        else if (functionKeyNames[i].equalsIgnoreCase("hide")) {
                            this.functionKeys[i][0] = 3;
                        }
                        else if (functionKeyNames[i].equalsIgnoreCase("cancel")) {
                            this.functionKeys[i][0] = 4;
                        }
                        else if (functionKeyNames[i].equalsIgnoreCase("done")) {
                            this.functionKeys[i][0] = 5;
                        }
                        // Each weight must be an integer string; parseInt throws
                        // NumberFormatException otherwise, and nothing in this loop catches it.
                        this.functionKeys[i][1] = Integer.parseInt(functionKeyWeights[i]);
                    }
                }
            }
        }
        // Looked up without the prefix, unlike the other resources. Both values must be nonzero
        // integers for measureAndLayout to use them; for example {"2", "2"} makes shift and delete
        // each two units wide.
        layoutResId = super.resources.getIdentifier("qwerty_shift_delete", "array", super.context.getPackageName());
        if (layoutResId != 0) {
            final String[] shiftDeleteWidths = super.resources.getStringArray(layoutResId);
            boolean isNumberFormatted = false;
            if (2 == shiftDeleteWidths.length) {
                try {
                    this.shiftUnits = Integer.parseInt(shiftDeleteWidths[0]);
                    this.deleteUnits = Integer.parseInt(shiftDeleteWidths[1]);
                    isNumberFormatted = true;
                }
                catch (NumberFormatException e) {
                    isNumberFormatted = false;
                }
            }
            if (!isNumberFormatted) {
                this.shiftUnits = 0;
                this.deleteUnits = 0;
            }
        }
        // Default bottom row when no valid function arrays are found: mode 2, space 6, remap 2 and
        // hide 1 units. That is 11 units in all, the same total as a character row.
        if (this.functionKeys == null || 0 == this.functionKeys.length) {
            (this.functionKeys = new int[4][2])[0][0] = 0;
            this.functionKeys[0][1] = 2;
            this.functionKeys[1][0] = 1;
            this.functionKeys[1][1] = 6;
            this.functionKeys[2][0] = 2;
            this.functionKeys[2][1] = 2;
            this.functionKeys[3][0] = 3;
            this.functionKeys[3][1] = 1;
        }
        // Row 4 holds one key per function slot, so its count depends on the resources read above.
        this.keysPerRow = new int[] { 10, 10, 9, 9, this.functionKeys.length };
        this.textFormatter = new SymbolSpeech(activity);
        // Root padding on each side comes from a dimen converted to whole pixels, or 0.
        layoutResId = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_keypad_margin_top", "dimen", super.packageName);
        if (layoutResId == 0) {
            layoutResId = super.resources.getIdentifier("qwerty_keypad_margin_top", "dimen", super.packageName);
        }
        if (layoutResId != 0) {
            this.keypadMarginTop = (int)super.resources.getDimension(layoutResId);
        }
        else {
            this.keypadMarginTop = 0;
        }
        layoutResId = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_keypad_margin_bottom", "dimen", super.packageName);
        if (layoutResId == 0) {
            layoutResId = super.resources.getIdentifier("qwerty_keypad_margin_bottom", "dimen", super.packageName);
        }
        if (layoutResId != 0) {
            this.keypadMarginBottom = (int)super.resources.getDimension(layoutResId);
        }
        else {
            this.keypadMarginBottom = 0;
        }
        layoutResId = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_keypad_margin_left", "dimen", super.packageName);
        if (layoutResId == 0) {
            layoutResId = super.resources.getIdentifier("qwerty_keypad_margin_left", "dimen", super.packageName);
        }
        if (layoutResId != 0) {
            this.keypadMarginLeft = (int)super.resources.getDimension(layoutResId);
        }
        else {
            this.keypadMarginLeft = 0;
        }
        layoutResId = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_keypad_margin_right", "dimen", super.packageName);
        if (layoutResId == 0) {
            layoutResId = super.resources.getIdentifier("qwerty_keypad_margin_right", "dimen", super.packageName);
        }
        if (layoutResId != 0) {
            this.keypadMarginRight = (int)super.resources.getDimension(layoutResId);
        }
        else {
            this.keypadMarginRight = 0;
        }
        // The view tree is built once here. measureAndLayout must run afterwards before positions,
        // sizes or images are meaningful.
        super.addView(this.buildKeypadLayout());
    }

    /**
     * Creates the root RelativeLayout holding two children: the LinearLayout rows of key buttons
     * and, added after it so it draws on top, an image layer of ImageViews. Also allocates the 5 x
     * 10 position, key and image arrays and wires each key's click handling.
     */
    private RelativeLayout buildKeypadLayout() {
        // Used by the shift key only; it replaces the view-wide onClick that every key receives at
        // first.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            public final void onClick(final View v) {
                QwertyKeypadView.this.toggleShift();
            }
        };
        final RelativeLayout rootLayout = new RelativeLayout(super.context);
        final RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootParam);
        // Background color resource with the prefix, then without it, then
        // Defines.DEFAULT_KEYPAD_BG_COLOR.
        int resourceId = super.resources.getIdentifier(super.getResourcePrefix() + "zix_qwerty_keypad_bg", "color", super.packageName);
        if (resourceId == 0) {
            resourceId = super.resources.getIdentifier("zix_qwerty_keypad_bg", "color", super.packageName);
        }
        if (resourceId != 0) {
            rootLayout.setBackgroundResource(resourceId);
        }
        else {
            rootLayout.setBackgroundColor(Color.parseColor(Defines.DEFAULT_KEYPAD_BG_COLOR));
        }
        // The image layer is also a child of this layout, so the padding offsets every image
        // placed in it as well.
        rootLayout.setPadding(this.keypadMarginLeft, this.keypadMarginTop, this.keypadMarginRight, this.keypadMarginBottom);
        final LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout keyLayout = new LinearLayout(super.context);
        keyLayout.setLayoutParams(param2);
        // Each row stores only its top and bottom, hence [5][2]; ten columns is the widest row.
        this.rowTops = new int[5][2];
        this.keyLefts = new int[5][10];
        this.rowLayouts = new LinearLayout[5];
        this.keys = new QwertyKeyButton[5][10];
        this.keyImages = new ImageView[5][10];
        (this.keyRowsContainer = new LinearLayout(super.context)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.keyRowsContainer.setOrientation(LinearLayout.VERTICAL);
        // Swallow touches that fall between the keys
        this.keyRowsContainer.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });
        // The default margins of 5 and 8 pixels apply only when neither the prefixed nor the plain
        // dimen exists.
        int marginResId = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_key_margin_width", "dimen", super.packageName);
        if (marginResId == 0) {
            marginResId = super.resources.getIdentifier("qwerty_key_margin_width", "dimen", super.packageName);
        }
        if (marginResId == 0) {
            this.keyMarginX = 5;
        }
        else {
            this.keyMarginX = (int)super.resources.getDimension(marginResId);
        }
        marginResId = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_key_margin_height", "dimen", super.packageName);
        if (marginResId == 0) {
            marginResId = super.resources.getIdentifier("qwerty_key_margin_height", "dimen", super.packageName);
        }
        if (marginResId == 0) {
            this.keyMarginY = 8;
        }
        else {
            this.keyMarginY = (int)super.resources.getDimension(marginResId);
        }
        // Rows share the container's height equally through weight 1. Each row is inset by
        // keyMarginX on both sides, which accounts for two of the 24 margins in the width formula.
        for (int row = 0; row < 5; ++row) {
            this.rowLayouts[row] = new LinearLayout(super.context);
            final LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            param3.weight = 1.0f;
            param3.setMargins(this.keyMarginX, 0, this.keyMarginX, 0);
            this.rowLayouts[row].setLayoutParams(param3);
            this.rowLayouts[row].setOrientation(LinearLayout.HORIZONTAL);
            this.keyRowsContainer.addView(this.rowLayouts[row]);
            for (int column = 0; column < this.keysPerRow[row]; ++column) {
                // The second argument is true only for the top row.
                this.keys[row][column] = new QwertyKeyButton(super.context, 0 == row, super.getResourcePrefix());
                // Every key first gets this view's onClick. The function keys below replace it
                // with their own listener, except remap, which keeps this one.
                this.keys[row][column].setOnClickListener(this);
                this.rowLayouts[row].addView(this.keys[row][column]);
            }
        }
        (super.deleteKey = this.keys[3][8]).setBackgroundResource(super.getDrawableId("zix_qwerty_del_btn_press"));
        (this.shiftKey = this.keys[3][0]).setBackgroundResource(super.getDrawableId("zix_qwerty_shift_btn_press"));
        this.shiftKey.setOnClickListener(onClickListener);
        // Binds each bottom-row slot to its function by code. For a code that appears twice, the
        // later slot wins the field reference.
        for (int i = 0; i < this.functionKeys.length; ++i) {
            if (this.functionKeys[i][0] == 0) {
                (this.modeKey = this.keys[4][i]).setBackgroundResource(this.getDrawableId("zix_qwerty_mode_btn_press"));
                // Mode switch: clears shift first so the shift and symbol states never overlap. It
                // redraws images for the target state while symbolMode still holds the old value,
                // then flips the flag and updates the spoken descriptions.
                this.modeKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View v) {
                        if (QwertyKeypadView.this.shifted) {
                            QwertyKeypadView.this.toggleShift();
                        }
                        if (QwertyKeypadView.this.symbolMode) {
                            QwertyKeypadView.this.updateKeyImages(0);
                            QwertyKeypadView.this.updateFunctionKeyImages(0);
                        }
                        else {
                            QwertyKeypadView.this.updateKeyImages(2);
                            QwertyKeypadView.this.updateFunctionKeyImages(2);
                        }
                        QwertyKeypadView.this.symbolMode = !QwertyKeypadView.this.symbolMode;
                        final String contentDescriptionSuffix = QwertyKeypadView.this.getDescriptionSuffix();
                        if (QwertyKeypadView.this.symbolMode) {
                            QwertyKeypadView.this.modeKey.setContentDescription(SymbolSpeech.getStringResource(QwertyKeypadView.this.activity, "zix_funckey_change_eng") + contentDescriptionSuffix);
                        }
                        else {
                            QwertyKeypadView.this.modeKey.setContentDescription(SymbolSpeech.getStringResource(QwertyKeypadView.this.activity, "zix_funckey_change_sym") + contentDescriptionSuffix);
                        }
                        QwertyKeypadView.this.updateShiftDescription();
                    }
                });
            }
            else if (this.functionKeys[i][0] == 1) {
                (this.spaceKey = this.keys[4][i]).setBackgroundResource(this.getDrawableId("zix_qwerty_space_btn_press"));
                // Space types a single blank through commitText, the same path the character keys
                // use.
                this.spaceKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View v) {
                        QwertyKeypadView.this.commitText(" ");
                    }
                });
            }
            else if (this.functionKeys[i][0] == 2) {
                (this.remapKey = this.keys[4][i]).setBackgroundResource(this.getDrawableId("zix_qwerty_remap_btn_press"));
            }
            else if (this.functionKeys[i][0] == 3) {
                (this.actionKey = this.keys[4][i]).setBackgroundResource(this.getDrawableId("zix_qwerty_hide_btn_press"));
                // The hide slot delegates to the base view's confirmButton, exactly like the done
                // slot below.
                this.actionKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View v) {
                        QwertyKeypadView.this.confirmButton.performClick();
                    }
                });
            }
            else if (this.functionKeys[i][0] == 4) {
                (this.cancelKey = this.keys[4][i]).setBackgroundResource(this.getDrawableId("zix_qwerty_cancel_btn_press"));
                // Cancel delegates to the base view's cancelButton.
                this.cancelKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View v) {
                        QwertyKeypadView.this.cancelButton.performClick();
                    }
                });
            }
            else if (this.functionKeys[i][0] == 5) {
                (this.actionKey = this.keys[4][i]).setBackgroundResource(this.getDrawableId("zix_qwerty_confirm_btn_press"));
                this.actionKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View v) {
                        QwertyKeypadView.this.confirmButton.performClick();
                    }
                });
            }
        }
        // Requires shiftKey and deleteKey assigned above, plus the function key field for each
        // configured code.
        this.updateKeyDescriptions();
        final RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final RelativeLayout imageLayer = new RelativeLayout(super.context);
        imageLayer.setLayoutParams(param3);
        // Adds one ImageView per created key to the image layer. They get sizes and drawables only
        // when measureAndLayout calls updateKeyImages and updateFunctionKeyImages.
        this.createKeyImages(imageLayer);
        keyLayout.addView(this.keyRowsContainer);
        // Order matters: the image layer is added after the rows so it draws over the buttons.
        rootLayout.addView(keyLayout);
        rootLayout.addView(imageLayer);
        return rootLayout;
    }

    /**
     * Handles keys that still use this listener by searching the grid for the clicked view; the
     * base label decides what is typed. A one-character label commits its symbol, capital or plain
     * form, and a capital commit releases shift again, so shift applies to one character.
     */
    public final void onClick(final View view) {
        for (int row = 0; row < 5; ++row) {
            for (int column = 0; column < this.keysPerRow[row]; ++column) {
                if (this.keys[row][column] == view) {
                    String committedText = this.keyLabels[row][column];
                    // Labels longer than four characters commit a blank, like the space key.
                    if (4 < committedText.length()) {
                        committedText = " ";
                        commitText(committedText);
                    }
                    else if (1 < committedText.length()) {
                        this.keys[row][column].performClick();
                    }
                    else {
                        // Symbol mode takes precedence over shift. Shift is never on in symbol
                        // mode anyway, since toggleShift returns early there and the mode key
                        // clears shift first.
                        if (this.symbolMode) {
                            committedText = this.symbolLabels[row][column];
                        }
                        else if (this.shifted) {
                            committedText = this.capitalLabels[row][column];
                            this.toggleShift();
                        }
                        this.commitText(committedText);
                    }
                }
            }
        }
    }

    /**
     * Applies the widths computed in measureAndLayout to the key buttons. Every key gets
     * keyMarginX on both sides and keyMarginY above and below, and the container takes
     * totalHeight.
     */
    private void applyKeyLayout() {
        this.keyRowsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.totalHeight));
        for (int row = 0; row < 5; ++row) {
            for (int column = 0; column < this.keysPerRow[row]; ++column) {
                // rowLayouts[0] was created with MATCH_PARENT height, so this passes MATCH_PARENT
                // and each key fills its row's even share of the container.
                final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(this.keyUnitWidth, this.rowLayouts[0].getLayoutParams().height);
                // Only the first key of each row takes the extra side gap, which shifts the whole
                // row right.
                if (column == 0 && this.extraSideGap > 0) {
                    param.setMargins(this.keyMarginX + this.extraSideGap, this.keyMarginY, this.keyMarginX, this.keyMarginY);
                }
                else {
                    param.setMargins(this.keyMarginX, this.keyMarginY, this.keyMarginX, this.keyMarginY);
                }
                // Shift and delete use their configured unit widths, or wideKeyWidth when none
                // were configured.
                if (3 == row && column == 0) {
                    if (this.shiftWidth == 0) {
                        param.width = this.wideKeyWidth;
                    }
                    else {
                        param.width = this.shiftWidth;
                    }
                }
                else if (3 == row && 8 == column) {
                    if (this.deleteWidth == 0) {
                        param.width = this.wideKeyWidth;
                    }
                    else {
                        param.width = this.deleteWidth;
                    }
                }
                else if (4 == row) {
                    if (this.functionKeys[column][0] == 0) {
                        param.width = this.modeKeyWidth;
                    }
                    else if (this.functionKeys[column][0] == 1) {
                        param.width = this.spaceKeyWidth;
                    }
                    else if (this.functionKeys[column][0] == 2) {
                        param.width = this.remapKeyWidth;
                    }
                    else if (this.functionKeys[column][0] == 3) {
                        param.width = this.hideKeyWidth;
                    }
                    else if (this.functionKeys[column][0] == 4) {
                        param.width = this.cancelKeyWidth;
                    }
                    else if (this.functionKeys[column][0] == 5) {
                        param.width = this.confirmKeyWidth;
                    }
                }
                this.keys[row][column].setLayoutParams(param);
            }
        }
        // Records where the first key lands on screen so previews can convert row offsets into
        // screen positions. The status bar height is subtracted except in full screen with a
        // cutout, and showKeyPopup compensates for each case.
        this.keys[0][0].addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public final void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                final int[] position = new int[2];
                QwertyKeypadView.this.keys[0][0].getLocationOnScreen(position);
                // The cutout height comes from IxCustomInputActivity when the host is that
                // activity, and from KeypadController otherwise.
                if (QwertyKeypadView.this.activity instanceof IxCustomInputActivity) {
                    if (QwertyKeypadView.this.isFullScreen() && IxCustomInputActivity.cutoutHeight > 0) {
                        QwertyKeypadView.this.screenOffsetY = position[1];
                    }
                    else {
                        QwertyKeypadView.this.screenOffsetY = position[1] - DisplayUtils.getStatusBarHeight(QwertyKeypadView.this.activity);
                    }
                }
                else if (QwertyKeypadView.this.isFullScreen() && KeypadController.cutoutHeight > 0) {
                    QwertyKeypadView.this.screenOffsetY = position[1];
                }
                else {
                    QwertyKeypadView.this.screenOffsetY = position[1] - DisplayUtils.getStatusBarHeight(QwertyKeypadView.this.activity);
                }
            }
        });
    }

    /**
     * Creates an empty ImageView for each existing key; placement and drawable come later.
     */
    private void createKeyImages(final RelativeLayout imageLayer) {
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < this.keysPerRow[row]; ++col) {
                this.keyImages[row][col] = new ImageView(super.context);
                imageLayer.addView(this.keyImages[row][col]);
            }
        }
    }

    /**
     * Sizes the whole keypad from the real display size. It derives the unit width from the usable
     * width, the other widths from that unit, and key height from a height-to-width rate. It then
     * chooses gaps, computes positions and redraws images for the current mode. refresh calls it
     * again, so each run also chooses new gaps.
     */
    @Override
    public final void measureAndLayout() {
        final Point p = DisplayUtils.getRealDisplaySize(super.context);
        this.isPortrait = (super.resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        int layoutWidth;
        int layoutHeight;
        // Portrait uses the full width. The height drops the navigation bar, and also the status
        // bar when there is no bottom inset.
        if (this.isPortrait) {
            layoutWidth = p.x;
            if(DisplayUtils.getBottomInset(super.context) > 0) {
                layoutHeight = p.y - DisplayUtils.getNavigationBarHeight(super.context);
            } else {
                layoutHeight = p.y - (DisplayUtils.getNavigationBarHeight(super.context) + DisplayUtils.getStatusBarHeight(super.context));
            }
        }
        else {
            // Landscape keeps the full height and removes the navigation bar and right inset from
            // the width, unless getRightInset reports a negative value.
            layoutHeight = p.y;
            final int rightInset;
            if ((rightInset = DisplayUtils.getRightInset(super.context)) < 0) {
                layoutWidth = p.x;
            }
            else {
                layoutWidth = p.x - (DisplayUtils.getNavigationBarHeight(super.context) + rightInset);
            }
        }
        final int availableWidth = layoutWidth - this.keypadMarginLeft - this.keypadMarginRight;
        // A character row is 11 units plus 24 margins wide, for example ten keys with two margins
        // each (20), two row insets (2) and two gaps of half a unit plus one margin (1 unit, 2
        // margins). With 1080 available pixels and keyMarginX 5: (1080 - 120) / 11 = 87.
        this.keyUnitWidth = (availableWidth - this.keyMarginX * 24) / 11;
        // With keyUnitWidth 87 and keyMarginX 5: 87 * 3 / 2 + 5 = 130 + 5 = 135.
        this.wideKeyWidth = this.keyUnitWidth * 3 / 2 + this.keyMarginX;
        for (int i = 0; i < this.functionKeys.length; ++i) {
            // A weight-w key spans w unit keys plus the 2 * (w - 1) margins between them, so
            // default weights summing to 11 fill a row just as the character rows do. For example,
            // weight 6 with unit 87 and margin 5 gives 522 + 50 = 572.
            final int weight = this.keyUnitWidth * this.functionKeys[i][1] + (this.functionKeys[i][1] - 1) * this.keyMarginX * 2;
            if (this.functionKeys[i][0] == 0) {
                this.modeKeyWidth = weight;
            }
            else if (this.functionKeys[i][0] == 1) {
                this.spaceKeyWidth = weight;
            }
            else if (this.functionKeys[i][0] == 2) {
                this.remapKeyWidth = weight;
            }
            else if (this.functionKeys[i][0] == 3) {
                this.hideKeyWidth = weight;
            }
            else if (this.functionKeys[i][0] == 4) {
                this.cancelKeyWidth = weight;
            }
            else if (this.functionKeys[i][0] == 5) {
                this.confirmKeyWidth = weight;
            }
        }
        // Both counts must be nonzero; otherwise both widths stay 0 and wideKeyWidth is used for
        // shift and delete.
        if (this.shiftUnits != 0 && this.deleteUnits != 0) {
        	this.shiftWidth = this.keyUnitWidth * this.shiftUnits + (this.shiftUnits - 1) * this.keyMarginX * 2;
            this.deleteWidth = this.keyUnitWidth * this.deleteUnits + (this.deleteUnits - 1) * this.keyMarginX * 2;
        }
        else {
            this.shiftWidth = 0;
            this.deleteWidth = 0;
        }
        if (this.isPortrait) {
            int w = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_key_width_portrait_rate", "dimen", super.packageName);
            if (w == 0) {
                w = super.resources.getIdentifier("qwerty_key_width_portrait_rate", "dimen", super.packageName);
            }
            int h = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_key_height_portrait_rate", "dimen", super.packageName);
            if (h == 0) {
                h = super.resources.getIdentifier("qwerty_key_height_portrait_rate", "dimen", super.packageName);
            }
            if (w != 0 && h != 0) {
                // The rate dimens are cast to whole pixels before dividing, so height = unit * h /
                // w in integer arithmetic. With the defaults, 87 * 82 / 56 = 127 in portrait.
                this.keyHeight = this.keyUnitWidth * (int)super.resources.getDimension(h) / (int)super.resources.getDimension(w);
            }
            else {
                this.keyHeight = this.keyUnitWidth * this.defaultPortraitHeightRate / this.defaultPortraitWidthRate;
            }
        }
        else {
            int w = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_key_width_landscape_rate", "dimen", super.packageName);
            if (w == 0) {
                w = super.resources.getIdentifier("qwerty_key_width_landscape_rate", "dimen", super.packageName);
            }
            int h = super.resources.getIdentifier(super.getResourcePrefix() + "qwerty_key_height_landscape_rate", "dimen", super.packageName);
            if (h == 0) {
                h = super.resources.getIdentifier("qwerty_key_height_landscape_rate", "dimen", super.packageName);
            }
            if (w != 0 && h != 0) {
                this.keyHeight = this.keyUnitWidth * (int)super.resources.getDimension(h) / (int)super.resources.getDimension(w);
            }
            else {
                // Default landscape height for unit 87: 87 * 41 / 56 = 63.
                this.keyHeight = this.keyUnitWidth * this.defaultLandscapeHeightRate / this.defaultLandscapeWidthRate;
            }
        }
        // Five rows, each with keyMarginY above and below: with keyHeight 127 and margin 8, 635 +
        // 80 = 715.
        this.totalHeight = this.keyHeight * 5 + this.keyMarginY * 10;
        if (!this.isPortrait) {
            // 가로모드에서는 키패드 높이를 화면 높이의 일정 비율로 제한
            int maxHeight = super.resources.getIdentifier(super.getResourcePrefix() + "rate_landscape_height", "integer", super.packageName);
            if (maxHeight == 0) {
                maxHeight = super.resources.getIdentifier("rate_landscape_height", "integer", super.packageName);
            }

            int maxKeypadHeight;
            if (maxHeight == 0) {
            	// The cap is a percentage of the usable height, taken from the
            	// rate_landscape_height integer resource or Defines.RATE_DEFAULT_HEIGHT_MAX.
            	maxKeypadHeight = layoutHeight * Defines.RATE_DEFAULT_HEIGHT_MAX / 100;
            }
            else {
            	maxKeypadHeight = layoutHeight * super.resources.getInteger(maxHeight) / 100;
            }
            // This only shrinks: keyHeight is recomputed so five rows and their margins fit. A cap
            // of 540 with margin 8 gives (540 - 80) / 5 = 92.
            if (this.totalHeight > maxKeypadHeight) {
                this.totalHeight = maxKeypadHeight;
                this.keyHeight = (maxKeypadHeight - this.keyMarginY * 10) / 5;
            }
        }
        int adjust;
        // Pixels left over by the integer division. With 1080 available, unit 87 and margin 5,
        // adjust = 1080 - 957 - 120 = 3, giving extraSideGap 1. An adjust of 1 is kept whole
        // rather than halved to 0.
        if ((adjust = availableWidth - this.keyUnitWidth * 11 - this.keyMarginX * 24) <= 0) {
            this.extraSideGap = 0;
        }
        else if (1 < adjust){
            this.extraSideGap = adjust / 2;
        }
        else {
            this.extraSideGap = adjust;
        }
        // Resets every key to its plain size and margins, which also clears gaps from an earlier
        // run before new ones are chosen below.
        this.applyKeyLayout();
        // Gap flags are rebuilt on every run; cells past keysPerRow stay null.
        this.keyHasLeftGap = new Boolean[5][10];
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < this.keysPerRow[i]; ++j) {
                this.keyHasLeftGap[i][j] = Boolean.FALSE;
            }
        }
        // 각 줄마다 무작위로 고른 키 앞에 빈 칸을 넣음
        for (int row = 0; row < 4; ++row) {
            // Draws one index more than rowShuffleSizes[row] and uses the first
            // rowShuffleCounts[row] of them. An index at or beyond keysPerRow places no gap, so in
            // row 0 a drawn 10 leaves that half unit as space after the last key.
            final int[] shuffled = SecureKeyManager.shuffledIndices(this.rowShuffleSizes[row] + 1);
            for (int col = 0; col < this.rowShuffleCounts[row]; ++col) {
                int shuffledCol;
                if ((shuffledCol = shuffled[col]) < this.keysPerRow[row]) {
                    // Row 3 indices are shifted by one, so shift at column 0 never gets a gap. An
                    // index of 7 lands on delete, which keeps its wide or configured width.
                    if (3 == row) {
                        LinearLayout.LayoutParams param;
                        if (7 == shuffledCol) {
                            // Checking shiftWidth is enough, because shift and delete widths are
                            // zero or nonzero together.
                            if (this.shiftWidth == 0) {
                                param = new LinearLayout.LayoutParams(this.wideKeyWidth, this.rowLayouts[0].getLayoutParams().height);
                            }
                            else {
                                param = new LinearLayout.LayoutParams(this.deleteWidth, this.rowLayouts[0].getLayoutParams().height);
                            }
                        }
                        else {
                            param = new LinearLayout.LayoutParams(this.keyUnitWidth, this.rowLayouts[0].getLayoutParams().height);
                        }
                        // The gap widens the left margin from keyMarginX to 2 * keyMarginX +
                        // keyUnitWidth / 2. That is the same keyUnitWidth / 2 + keyMarginX offset
                        // that images, positions and hit-testing add for a gapped key.
                        param.setMargins(this.keyMarginX * 2 + this.keyUnitWidth / 2, this.keyMarginY, this.keyMarginX, this.keyMarginY);
                        this.keys[row][shuffledCol + 1].setLayoutParams(param);
                        this.keyHasLeftGap[row][shuffledCol + 1] = Boolean.TRUE;
                    }
                    else {
                        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(this.keyUnitWidth, this.rowLayouts[0].getLayoutParams().height);
                        param.setMargins(this.keyMarginX * 2 + this.keyUnitWidth / 2, this.keyMarginY, this.keyMarginX, this.keyMarginY);
                        this.keys[row][shuffledCol].setLayoutParams(param);
                        this.keyHasLeftGap[row][shuffledCol] = Boolean.TRUE;
                    }
                }
            }
        }
        // Positions depend on keyHasLeftGap, so they must be computed after the gaps are chosen
        // and before the images are placed.
        this.computeKeyPositions();
        // Redraws for the current state, with symbol mode taking precedence over shift.
        int mode;
        if (this.symbolMode) {
            mode = 2;
        }
        else if (this.shifted) {
            mode = 1;
        }
        else {
            mode = 0;
        }
        this.updateKeyImages(mode);
        this.updateFunctionKeyImages(mode);
        final RelativeLayout top = super.overlayLayout;
        final RelativeLayout bottom = super.touchLayout;
        // The preview touch handling is installed only when the base view supplies both layouts.
        if (top != null && bottom != null) {
            bottom.setOnTouchListener(new EnglishPopupTouchListener(this, top));
        }
    }

    /**
     * Recomputes the full layout, including a fresh choice of gap positions.
     */
    @Override
    public final void refresh() {
        this.measureAndLayout();
    }

    /**
     * Places and fills the images of shift, delete and each bottom-row function key. Shift shows
     * its pushed image and lock background only in mode 1; among the function keys, only the mode
     * key's image depends on mode.
     */
    private void updateFunctionKeyImages(final int mode) {
        RelativeLayout.LayoutParams param;
        if (this.shiftWidth == 0) {
            param = new RelativeLayout.LayoutParams(this.wideKeyWidth, this.keyHeight);
        }
        else {
            param = new RelativeLayout.LayoutParams(this.shiftWidth, this.keyHeight);
        }
        // The shift image uses the row 3 start minus keypadMarginLeft, the same way character
        // images are placed.
        param.leftMargin = this.keyLefts[3][0] - this.keypadMarginLeft;
        param.topMargin = this.rowTops[3][0];
        this.keyImages[3][0].setLayoutParams(param);
        if (mode == 1) {
            this.keyImages[3][0].setImageResource(this.getDrawableId("zix_shift_push"));
            this.shiftKey.setBackgroundResource(this.getDrawableId("zix_qwerty_shift_btn_lock"));
        }
        else {
            this.keyImages[3][0].setImageResource(this.getDrawableId("zix_shift_normal"));
            this.shiftKey.setBackgroundResource(this.getDrawableId("zix_qwerty_shift_btn_press"));
        }
        this.keyImages[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // shiftWidth tells whether configured widths exist, since shift and delete widths are set
        // together.
        if (this.shiftWidth == 0) {
            param = new RelativeLayout.LayoutParams(this.wideKeyWidth, this.keyHeight);
        }
        else {
            param = new RelativeLayout.LayoutParams(this.deleteWidth, this.keyHeight);
        }
        param.leftMargin = this.keyLefts[3][8];
        param.topMargin = this.rowTops[3][0];
        this.keyImages[3][8].setLayoutParams(param);
        this.keyImages[3][8].setImageResource(this.getDrawableId("zix_del_normal"));
        this.keyImages[3][8].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Dispatches per code; each updater places only the first slot holding its code.
        for (int i = 0; i < this.functionKeys.length; ++i) {
            if (this.functionKeys[i][0] == 0) {
                this.updateModeKey(mode);
            }
            else if (this.functionKeys[i][0] == 1) {
                this.updateSpaceKey();
            }
            else if (this.functionKeys[i][0] == 2) {
                this.updateRemapKey();
            }
            else if (this.functionKeys[i][0] == 3) {
                this.updateHideKey();
            }
            else if (this.functionKeys[i][0] == 4) {
                this.updateCancelKey();
            }
            else if (this.functionKeys[i][0] == 5) {
                this.updateConfirmKey();
            }
        }
    }

    /**
     * Flips shift outside symbol mode. Images are drawn for the new state first, then the flag
     * changes. updateShiftDescription must come after the flip because it reads the flag.
     */
    private void toggleShift() {
        if (this.symbolMode) {
            return;
        }
        if (this.shifted) {
            this.updateKeyImages(0);
            this.updateFunctionKeyImages(0);
        }
        else {
            this.updateKeyImages(1);
            this.updateFunctionKeyImages(1);
        }
        this.shifted = !this.shifted;
        this.updateShiftDescription();
    }

    /**
     * Repositions and redraws every single-character key image in rows 0 to 3 for the given mode
     * (0 plain, 1 capital, 2 symbol), and updates each key's spoken description. Keys whose base
     * label is not exactly one character are left untouched here.
     */
    private void updateKeyImages(final int mode) {
        for (int row = 0; row < 4; ++row) {
            for (int j = 0; j < this.keysPerRow[row]; ++j) {
                final ImageView image = this.keyImages[row][j];
                final String keyLabel = this.keyLabels[row][j];
                if (1 == keyLabel.length()) {
                    final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(this.keyUnitWidth, this.keyHeight);
                    param.leftMargin = this.keyLefts[row][j] - this.keypadMarginLeft;
                    // A gapped key's keyLefts marks the start of its gap, so the image moves right
                    // by the gap width.
                    if (this.keyHasLeftGap[row][j]) {
                        param.leftMargin += this.keyUnitWidth / 2 + this.keyMarginX;
                    }
                    param.topMargin = this.rowTops[row][0];
                    image.setLayoutParams(param);
                    int imageId;
                    // Drawable names are built from the base label; for example, label "a" in mode
                    // 1 uses zix_btn_a_capital. Row 0 never uses the capital image.
                    if (row == 0 || 1 != mode) {
                        if (2 == mode) {
                            imageId = this.getDrawableId("zix_btn_" + keyLabel + "_special");
                        }
                        else {
                            imageId = this.getDrawableId("zix_btn_" + keyLabel + "_normal");
                        }
                    }
                    else {
                        imageId = this.getDrawableId("zix_btn_" + keyLabel + "_capital");
                    }
                    this.setKeyDescription(row, j, keyLabel, mode);
                    image.setImageResource(imageId);
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        }
    }

    /**
     * Places the mode key image over the first slot with code 0. It shows one drawable in symbol
     * mode and the other otherwise, and returns with no change when no slot has the code.
     */
    private void updateModeKey(final int mode) {
        int fitIndex = -1;
        for (int i = 0; i < this.functionKeys.length; ++i) {
            if (this.functionKeys[i][0] == 0) {
                fitIndex = i;
                break;
            }
        }
        if (-1 == fitIndex) {
            return;
        }
        if (-1 == this.modeKeyWidth) {
            return;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(this.modeKeyWidth, this.keyHeight);
        param.leftMargin = this.keyLefts[4][fitIndex];
        param.topMargin = this.rowTops[4][0];
        this.keyImages[4][fitIndex].setLayoutParams(param);
        if (mode == 2) {
            this.keyImages[4][fitIndex].setImageResource(this.getDrawableId("zix_toggle_txt"));
        }
        else {
            this.keyImages[4][fitIndex].setImageResource(this.getDrawableId("zix_toggle_special"));
        }
        this.keyImages[4][fitIndex].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Same lookup and placement as updateModeKey, for code 2 with a fixed image.
     */
    private void updateRemapKey() {
        int fitIndex ;
        fitIndex = -1;
        for (int i = 0; i < this.functionKeys.length; ++i) {
            if (this.functionKeys[i][0] == 2) {
                fitIndex = i;
                break;
            }
        }
        if (-1 == fitIndex) {
            return;
        }
        if (-1 == this.remapKeyWidth) {
            return;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(this.remapKeyWidth, this.keyHeight);
        param.leftMargin = this.keyLefts[4][fitIndex];
        param.topMargin = this.rowTops[4][0];
        this.keyImages[4][fitIndex].setLayoutParams(param);
        this.keyImages[4][fitIndex].setImageResource(this.getDrawableId("zix_re_normal"));
        this.keyImages[4][fitIndex].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Same pattern for code 1; the image spans the whole spaceKeyWidth.
     */
    private void updateSpaceKey() {
        int fitIndex ;
        fitIndex = -1;
        for (int i = 0; i < this.functionKeys.length; ++i) {
            if (this.functionKeys[i][0] == 1) {
                fitIndex = i;
                break;
            }
        }
        if (-1 == fitIndex) {
            return;
        }
        if (-1 == this.spaceKeyWidth) {
            return;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(this.spaceKeyWidth, this.keyHeight);
        param.leftMargin = this.keyLefts[4][fitIndex];
        param.topMargin = this.rowTops[4][0];
        this.keyImages[4][fitIndex].setLayoutParams(param);
        this.keyImages[4][fitIndex].setImageResource(this.getDrawableId("zix_space"));
        this.keyImages[4][fitIndex].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void updateHideKey() {
        int fitIndex = -1;
        for (int i = 0; i < this.functionKeys.length; ++i) {
            if (this.functionKeys[i][0] == 3) {
                fitIndex = i;
                break;
            }
        }
        if (-1 == fitIndex) {
            return;
        }
        if (-1 == this.hideKeyWidth) {
            return;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(this.hideKeyWidth, this.keyHeight);
        param.leftMargin = this.keyLefts[4][fitIndex];
        param.topMargin = this.rowTops[4][0];
        this.keyImages[4][fitIndex].setLayoutParams(param);
        this.keyImages[4][fitIndex].setImageResource(this.getDrawableId("zix_hide_normal"));
        this.keyImages[4][fitIndex].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void updateCancelKey() {
        int fitIndex = -1;
        for (int i = 0; i < this.functionKeys.length; ++i) {
            if (this.functionKeys[i][0] == 4) {
                fitIndex = i;
                break;
            }
        }
        if (-1 == fitIndex) {
            return;
        }
        if (-1 == this.cancelKeyWidth) {
            return;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(this.cancelKeyWidth, this.keyHeight);
        param.leftMargin = this.keyLefts[4][fitIndex];
        param.topMargin = this.rowTops[4][0];
        this.keyImages[4][fitIndex].setLayoutParams(param);
        this.keyImages[4][fitIndex].setImageResource(this.getDrawableId("zix_cancel_normal"));
        this.keyImages[4][fitIndex].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void updateConfirmKey() {
        int fitIndex = -1;
        for (int i = 0; i < this.functionKeys.length; ++i) {
            if (this.functionKeys[i][0] == 5) {
                fitIndex = i;
                break;
            }
        }
        if (-1 == fitIndex) {
            return;
        }
        if (-1 == this.confirmKeyWidth) {
            return;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(this.confirmKeyWidth, this.keyHeight);
        param.leftMargin = this.keyLefts[4][fitIndex];
        param.topMargin = this.rowTops[4][0];
        this.keyImages[4][fitIndex].setLayoutParams(param);
        this.keyImages[4][fitIndex].setImageResource(this.getDrawableId("zix_confirm_normal"));
        this.keyImages[4][fitIndex].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Single output path for every typed character and the space. An IxCustomInputActivity host
     * receives it through setInputText; any other host receives it through the KeypadController
     * given to the constructor.
     */
    public final void commitText(final String text) {
        if (this.activity instanceof IxCustomInputActivity) {
            ((IxCustomInputActivity)this.activity).setInputText(text);
        }
        else {
            this.inputListener.onInput(text);
        }
    }

    //키 위치정보를 연산
    private void computeKeyPositions() {
        // Each row top is the previous bottom plus two keyMarginY. With margin 8 and height 127,
        // row 0 spans 8 to 135 and row 1 starts at 151.
        for (int i = 0; i < 5; ++i) {
            if (i == 0) {
                this.rowTops[0][0] = this.keyMarginY;
            }
            else {
                this.rowTops[i][0] = this.rowTops[i - 1][1] + this.keyMarginY * 2;
            }
            this.rowTops[i][1] = this.rowTops[i][0] + this.keyHeight;
            // The bottom row starts at 2.5 margins (12 for margin 5) plus the side gap, without
            // keypadMarginLeft. Each next slot starts after the previous slot's width and two
            // margins.
            if (4 == i) {
                if (this.extraSideGap > 0) {
                    this.keyLefts[i][0] = this.keyMarginX * 5 / 2 + this.extraSideGap;
                }
                else {
                    this.keyLefts[i][0] = this.keyMarginX * 5 / 2;
                }
                for (int k = 0; k < this.functionKeys.length; ++k) {
                    int onePosWidth = 0;
                    if (this.functionKeys[k][0] == 0) {
                        onePosWidth = this.modeKeyWidth;
                    }
                    else if (this.functionKeys[k][0] == 1) {
                        onePosWidth = this.spaceKeyWidth;
                    }
                    else if (this.functionKeys[k][0] == 2) {
                        onePosWidth = this.remapKeyWidth;
                    }
                    else if (this.functionKeys[k][0] == 3) {
                        onePosWidth = this.hideKeyWidth;
                    }
                    else if (this.functionKeys[k][0] == 4) {
                        onePosWidth = this.cancelKeyWidth;
                    }
                    else if (this.functionKeys[k][0] == 5) {
                        onePosWidth = this.confirmKeyWidth;
                    }
                    // Writes keyLefts[4][k + 1] for every slot, including one past the last; with
                    // four slots this fills index 4, still inside the ten-wide row.
                    this.keyLefts[i][k + 1] = this.keyLefts[i][k] + (onePosWidth + this.keyMarginX * 2);
                }
            }
            else {
                for (int f = 0; f < this.keysPerRow[i]; ++f) {
                    // Rows 0 to 3 start at 2.5 margins plus keypadMarginLeft and the side gap.
                    if (f == 0) {
                        if (this.extraSideGap > 0) {
                            this.keyLefts[i][0] = this.keyMarginX * 5 / 2 + this.extraSideGap + this.keypadMarginLeft;
                        }
                        else {
                            this.keyLefts[i][0] = this.keyMarginX * 5 / 2 + this.keypadMarginLeft;
                        }
                    }
                    else if (3 == i && 1 == f) {
                        if (this.shiftWidth == 0) {
                            this.keyLefts[i][f] = this.keyLefts[i][f - 1] + this.wideKeyWidth + this.keyMarginX * 2;
                        }
                        else {
                            this.keyLefts[i][f] = this.keyLefts[i][f - 1] + this.shiftWidth + this.keyMarginX * 2;
                        }
                    }
                    else if (3 == i && 8 == f) {
                        if (this.deleteWidth == 0) {
                            this.keyLefts[i][f] = this.wideKeyWidth + this.keyUnitWidth * 8 + this.keyMarginX * 20;
                        }
                        else {
                            this.keyLefts[i][f] = this.shiftWidth + this.keyUnitWidth * 8 + this.keyMarginX * 20;
                        }
                    }
                    else if (this.keyHasLeftGap[i][f - 1]) {
                        this.keyLefts[i][f] = this.keyLefts[i][f - 1] + this.wideKeyWidth + this.keyMarginX * 2;
                    }
                    else {
                        this.keyLefts[i][f] = this.keyLefts[i][f - 1] + this.keyUnitWidth + this.keyMarginX * 2;
                    }
                }
            }
        }
    }

    /**
     * Sets the spoken description for a character key in the given mode. With custom accessibility
     * the text comes from getKeyLabel, and a null result clears the description. Otherwise
     * SymbolSpeech describes the character the key types, plus the suffix, and a null leaves the
     * old description in place.
     */
    private void setKeyDescription(final int row, final int col, final String text, final int mode) {
        if (super.customAccessibility) {
            final String keyLabel = this.getKeyLabel(row, text, mode);
            if (keyLabel != null) {
                this.keys[row][col].setContentDescription(keyLabel);
                // setImportantForAccessibility exists from API 16 on.
                if (16 <= Build.VERSION.SDK_INT) {
                    this.keys[row][col].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
            else {
                this.keys[row][col].setContentDescription(null);
            }
        }
        else {
            final String keyText = this.getKeyText(row, text, mode);
            if (keyText != null) {
                final String description = this.textFormatter.describeCharacter(this.activity, keyText).toString();
                this.keys[row][col].setContentDescription(description + this.getDescriptionSuffix());
                if (16 <= Build.VERSION.SDK_INT) {
                    this.keys[row][col].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
        }
    }

    /**
     * Chooses the custom spoken label: mode 2 uses the symbol label; mode 1 uses the settings'
     * hint table, or the capital label when there is none; mode 0 uses the settings' label table,
     * or s itself. A table entry is taken at the first column whose base label matches s ignoring
     * case. Any exception, such as a table smaller than the grid, yields null.
     */
    private String getKeyLabel(final int row, final String s, final int mode) {
        try {
            if (2 == mode) {
                return this.getSymbolLabel(row, s);
            }
            if (1 == mode) {
                if (null == this.settings.getAccessibilityHints()) {
                    return this.getCapitalLabel(row, s);
                }
                for (int col = 0; col < this.keysPerRow[row]; ++col) {
                    if (s.equalsIgnoreCase(this.keyLabels[row][col])) {
                        return this.settings.getAccessibilityHints()[row][col];
                    }
                }
                return null;
            }
            if (mode != 0) {
                return null;
            }
            if (null == this.settings.getAccessibilityLabels()) {
                return s;
            }
            for (int col = 0; col < this.keysPerRow[row]; ++col) {
                if (s.equalsIgnoreCase(this.keyLabels[row][col])) {
                    return this.settings.getAccessibilityLabels()[row][col];
                }
            }
            return null;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the capital form at the first column in the row whose base label matches ignoring
     * case, or null when none matches.
     */
    private String getCapitalLabel(final int row, final String s) {
        for (int i = 0; i < this.keysPerRow[row]; ++i) {
            if (s.equalsIgnoreCase(this.keyLabels[row][i])) {
                return this.capitalLabels[row][i];
            }
        }
        return null;
    }

    private String getSymbolLabel(final int row, final String s) {
        for (int i = 0; i < this.keysPerRow[row]; ++i) {
            if (s.equalsIgnoreCase(this.keyLabels[row][i])) {
                return this.symbolLabels[row][i];
            }
        }
        return null;
    }

    /**
     * Text the key types in each mode; used when custom accessibility is off.
     */
    private String getKeyText(final int row, final String s, final int mode) {
        if (2 == mode) {
            return this.getSymbolLabel(row, s);
        }
        if (1 == mode) {
            return this.getCapitalLabel(row, s);
        }
        return s;
    }

    /**
     * Initial descriptions for shift, delete and each configured function key, each with the base
     * view's suffix appended. Shift starts with its off text, matching shifted being false.
     */
    private void updateKeyDescriptions() {
        final String contentDescriptionSuffix = this.getDescriptionSuffix();
        this.shiftKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_shift_off") + contentDescriptionSuffix);
        this.deleteKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_backspace") + contentDescriptionSuffix);
        for (int i = 0; i < this.functionKeys.length; ++i) {
            if (this.functionKeys[i][0] == 0) {
                this.modeKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_change_mode") + contentDescriptionSuffix);
            }
            else if (this.functionKeys[i][0] == 1) {
                this.spaceKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_space") + contentDescriptionSuffix);
            }
            else if (this.functionKeys[i][0] == 2) {
                this.remapKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_remap") + contentDescriptionSuffix);
            }
            else if (this.functionKeys[i][0] == 3) {
                this.actionKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_hide") + contentDescriptionSuffix);
            }
            else if (this.functionKeys[i][0] == 4) {
                this.cancelKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_cancel") + contentDescriptionSuffix);
            }
            else if (this.functionKeys[i][0] == 5) {
                this.actionKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_confirm") + contentDescriptionSuffix);
            }
        }
    }

    /**
     * Keeps the shift description in step with the shifted flag; call it after the flag changes.
     */
    private void updateShiftDescription() {
        final String contentDescriptionSuffix = this.getDescriptionSuffix();
        if (this.shifted) {
            this.shiftKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_shift_on") + contentDescriptionSuffix);
            return;
        }
        this.shiftKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_shift_off") + contentDescriptionSuffix);
    }

    // Row under the given y offset: -2 above the keypad, 4 below the last row, -1 if none
    static int findRowAt(QwertyKeypadView keypad, int y) {
        if (y < 0) {
            return -2;
        }
        if (y > keypad.rowTops[4][1]) {
            return 4;
        }
        // Offsets are in rowTops coordinates. Since only bottoms are compared, a y in the margin
        // between rows counts as the lower row: with rows 8 to 135 and 151 to 278, y 140 gives row
        // 1. A y exactly at the last row's bottom matches no branch and gives -1.
        for (int row = 0; row < 5; row++) {
            if (y < keypad.rowTops[row][1]) {
                return row;
            }
        }
        return -1;
    }

    // Column under the given x offset in a row, -1 if it falls into a gap
    static int findColumnAt(QwertyKeypadView keypad, int row, int x) {
        // The bottom row has no gaps, so each slot owns everything up to the next slot's left, and
        // anything past the last slot's left returns the last slot.
        if (4 == row) {
            if (x > keypad.keyLefts[row][keypad.keysPerRow[row] - 1]) {
                return keypad.keysPerRow[row] - 1;
            }
            for (int col = 0; col < keypad.keysPerRow[row] - 1; col++) {
                if (x < keypad.keyLefts[row][col + 1]) {
                    return col;
                }
            }
            return -1;
        }
        // For the last key of a character row, the hit must lie on the key itself, one unit wide.
        // For a gapped key that span starts keyUnitWidth / 2 + keyMarginX past its left.
        if (x > keypad.keyLefts[row][keypad.keysPerRow[row] - 1]) {
            if (keypad.keyHasLeftGap[row][keypad.keysPerRow[row] - 1]) {
                if (x >= keypad.keyLefts[row][keypad.keysPerRow[row] - 1] + keypad.keyUnitWidth / 2 + keypad.keyMarginX
                        && x <= keypad.keyLefts[row][keypad.keysPerRow[row] - 1] + keypad.keyUnitWidth / 2 + keypad.keyMarginX + keypad.keyUnitWidth) {
                    return keypad.keysPerRow[row] - 1;
                }
            }
            else if (x <= keypad.keyLefts[row][keypad.keysPerRow[row] - 1] + keypad.keyUnitWidth) {
                return keypad.keysPerRow[row] - 1;
            }
        }
        else {
            // Every other key owns the span up to the next key's left, including its right
            // margins. For a gapped key, a hit in the gap part returns -1.
            for (int col = 0; col < keypad.keysPerRow[row] - 1; col++) {
                if (x < keypad.keyLefts[row][col + 1]) {
                    if (keypad.keyHasLeftGap[row][col]) {
                        if (x > keypad.keyLefts[row][col] + keypad.keyUnitWidth / 2 + keypad.keyMarginX) {
                            return col;
                        }
                        return -1;
                    }
                    return col;
                }
            }
        }
        return -1;
    }

    // Shows the enlarged preview image of a single-character key above it
    static void showKeyPopup(QwertyKeypadView keypad, int row, int col) {
        // Clears any previous preview first, so a failed bitmap or a multi-character key leaves
        // the overlay empty.
        RelativeLayout previewLayer;
        if ((previewLayer = keypad.overlayLayout) == null) {
            return;
        }
        previewLayer.removeAllViews();
        // Only single-character keys get a preview, built by HandoverImages for the current shift
        // and symbol state at the key's size.
        if (1 == keypad.keyLabels[row][col].length()) {
            String previewLabel = HandoverImages.buildHandoverName(keypad.keyLabels[row][col], keypad.shifted, keypad.symbolMode);
            Bitmap bitmap;
            if ((bitmap = HandoverImages.createHandoverBitmap(keypad.context, previewLabel, keypad.keyUnitWidth, keypad.keyHeight, keypad.getResourcePrefix())) == null) {
                return;
            }
            ImageView preview;
            (preview = new ImageView(keypad.context)).setImageBitmap(bitmap);
            previewLayer.addView(preview);
            // Centers the bitmap over the key: a key width of 97, margin 5 and bitmap width 87
            // give keyLefts + 2. A gapped key moves right by the gap width, as its image does.
            int left = keypad.keyLefts[row][col] + (keypad.keys[row][col].getWidth() - keypad.keyMarginX - bitmap.getWidth()) / 2;
            if (keypad.keyHasLeftGap[row][col]) {
                left += keypad.keyUnitWidth / 2 + keypad.keyMarginX;
            }
            int top;
            // The preview's bottom aligns with the row's bottom, lifted by the bitmap height and
            // converted to screen terms with screenOffsetY. Full screen without a cutout adds the
            // status bar back, since screenOffsetY had it subtracted; with a cutout, the cutout
            // height is subtracted instead.
            if (keypad.activity instanceof IxCustomInputActivity) {
                if (keypad.isFullScreen() && IxCustomInputActivity.cutoutHeight > 0) {
                    top = keypad.rowTops[row][1] - bitmap.getHeight() + (keypad.screenOffsetY - IxCustomInputActivity.cutoutHeight);
                }
                else if (keypad.isFullScreen()) {
                    top = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.screenOffsetY + DisplayUtils.getStatusBarHeight(keypad.activity);
                }
                else {
                    top = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.screenOffsetY;
                }
            }
            else {
                if (keypad.isFullScreen() && KeypadController.cutoutHeight > 0) {
                    top = keypad.rowTops[row][1] - bitmap.getHeight() + (keypad.screenOffsetY - KeypadController.cutoutHeight);
                }
                else if (keypad.isFullScreen()) {
                    top = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.screenOffsetY + DisplayUtils.getStatusBarHeight(keypad.activity);
                }
                else {
                    top = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.screenOffsetY;
                }
                // For other hosts, when the key_pad_view layout does not sit directly below the
                // status bar, the preview moves up by the difference, replacing the value chosen
                // above.
                int keypadViewId = keypad.resources.getIdentifier("key_pad_view", "id", keypad.packageName);
                RelativeLayout keypadLayout = (RelativeLayout) keypad.activity.findViewById(keypadViewId);
                int[] location = new int[2];
                keypadLayout.getLocationOnScreen(location);
                if (location[1] != DisplayUtils.getStatusBarHeight(keypad.activity)) {
                    top = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.screenOffsetY - (location[1] - DisplayUtils.getStatusBarHeight(keypad.activity));
                }
            }
            // Before API 11, View.setX and setY do not exist, so a zero-length TranslateAnimation
            // kept after it ends moves the preview instead.
            if (Build.VERSION.SDK_INT < 11) {
                TranslateAnimation animation;
                (animation = new TranslateAnimation(left, left, top, top)).setFillAfter(true);
                animation.setDuration(0L);
                preview.startAnimation(animation);
                return;
            }
            preview.setX(left);
            preview.setY(top);
        }
    }
}
