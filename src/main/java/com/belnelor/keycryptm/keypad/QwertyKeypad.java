/*
 * Builds and drives an on-screen QWERTY keypad whose character keys are shuffled among blank gap
 * keys on every layout pass. The constructor reads function-key kinds, width units and margins
 * from resources, then builds two stacked layers: rows of clickable QwertyKeyButton views and an
 * overlay of ImageViews that draw the key faces. measureAndLayout must run before any key is used.
 * It sizes keys from the display, places gaps at positions from SecureKeyManager, records key
 * edges in keyLefts and rowTops, and paints faces for plain, shift or symbol mode. Taps resolve
 * the label for that mode and pass it to commitText, and the static helpers map touches back to
 * keys from the same tables.
 */
package com.belnelor.keycryptm.keypad;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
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
 * Every character key uses this object as its click listener. The shift, mode, space, hide, cancel
 * and done keys get their own listeners, which replace it because a View holds only one
 * OnClickListener. The shifted and symbolMode flags are not declared here; this class reads and
 * flips them.
 */
public final class QwertyKeypad extends BaseKeypadView implements View.OnClickListener {

    /**
     * Chooses the built-in function row when no qwerty_func_key resource pair is usable: 0 or one
     * of the two Defines gap-key codes.
     */
    private int layoutType;
    /**
     * Turns a resolved key character into spoken text for content descriptions when custom
     * accessibility is off.
     */
    private SymbolSpeech labelResolver;

    /**
     * Taken from the key grid in buildKeypadLayout. The done kind is also stored in hideKey, so
     * when both kinds are present hideKey refers to whichever comes later in the row.
     */
    private QwertyKeyButton modeKey, spaceKey, shiftKey, hideKey, cancelKey;
    /**
     * One entry per function-row key, left to right: [i][0] is a type code from typeMode to
     * typeDone and [i][1] is its width in plain-key units.
     */
    private int[][] functionKeyTypes;

    /**
     * Marker stored in shuffledLabels for a gap slot. It is matched by reference in several
     * places, which works because every gap slot stores this very instance.
     */
    private final String emptyKeyLabel = "-1";

    // Row and key distribution
    private final int rowCount = 5;
    /**
     * Widest row in key units; the usable width is divided by this to get keyWidth.
     */
    private final int maxRowKeys = 11;
    /**
     * Slots that take part in shuffling, per character row. Row 3's 8 slots sit between the shift
     * key at column 0 and the delete key at column 9.
     */
    private final int[] rowKeyCounts = {11, 11, 11, 8};
    /**
     * Gap slots per row, so the rows carry 10, 10, 9 and 7 real labels, taken in order from
     * keyLabels.
     */
    private final int[] rowGapCounts = {1, 1, 2, 1};

    // Key type codes
    private final int kindPlain = 0;
    /**
     * kindPlain and kindAlternate double as image modes 0 and 1; mode 2, symbols, is written as a
     * literal throughout.
     */
    private final int kindAlternate = 1;

    // Layout and display state
    int keyWidth;
    /**
     * Derived in measureAndLayout from keyWidth and a width:height rate, then possibly reduced to
     * fit the landscape height cap.
     */
    int keyHeight;
    /**
     * Horizontal margin on each side of every key and of each row container, in pixels. keyWidth,
     * keyHeight and this margin are package-visible and are read by the static helpers below.
     */
    int keyMarginWidth;
    private int keyMarginHeight;
    /**
     * Function-row widths in pixels: keyWidth times the kind's units, plus the inner margins those
     * units span.
     */
    private int modeKeyWidth;
    private int spaceKeyWidth;
    private int remapKeyWidth;
    private int hideKeyWidth;
    private int cancelKeyWidth;
    private int confirmKeyWidth;

    /**
     * Shift and delete widths in key units from qwerty_shift_delete. Both stay 0 when the resource
     * is absent, malformed or not exactly two entries, and 0 selects defaultFuncWidth.
     */
    private int shiftKeyUnits, deleteKeyUnits;
    /**
     * Pixel widths derived from those units. They are set only when both units are nonzero and are
     * 0 otherwise.
     */
    private int shiftFixedWidth, deleteFixedWidth;

    // Function key type codes
    private final int typeMode = 0;
    private final int typeSpace = 1;
    private final int typeRemap = 2;
    private final int typeHide = 3;
    private final int typeCancel = 4;
    private final int typeDone = 5;

    /**
     * Vertical container holding the five row layouts; its height is forced to totalHeight on each
     * layout pass.
     */
    private LinearLayout keyRowsLayout;
    private LinearLayout[] rowContainers;
    /**
     * A 5 x 11 grid in which only the first keysPerRow[row] entries of each row are filled; row 4
     * holds the function keys.
     */
    QwertyKeyButton[][] keys;
    /**
     * Key-face images in the overlay, indexed like keys and positioned by margins taken from
     * keyLefts and rowTops.
     */
    private ImageView[][] keyImages;

    /**
     * Left edge of each key in pixels. Rows 0 to 3 include paddingLeft except the delete slot
     * [3][9], and row 4 omits it; overlay placement subtracts paddingLeft only where it was added.
     */
    int[][] keyLefts;
    /**
     * Label shown on each key after the current shuffle, or emptyKeyLabel for a gap. It is rebuilt
     * on every measureAndLayout and is null until the first pass.
     */
    String[][] shuffledLabels;

    // Key image states
    private final int stateNormal = 0;
    private final int stateCapital = 1;
    private final int stateSpecial = 2;

    // Keys per row
    int[] keysPerRow;

    private int paddingTop, paddingBottom, paddingLeft, paddingRight;
    /**
     * Width of shift and delete when no explicit units are set: one and a half keys plus one
     * margin.
     */
    private int defaultFuncWidth;
    /**
     * Screen y of the first key, minus the status bar unless the keypad is full screen with a
     * cutout. keyTopListener updates it after each layout, and showKeyPopup uses it to place the
     * preview.
     */
    int keyAreaTop;
    /**
     * Kept so the next applyKeyLayoutParams can remove it before adding a fresh one, which leaves
     * a single listener on keys[0][0].
     */
    private View.OnLayoutChangeListener keyTopListener;
    /**
     * Extra left shift of each row's first key that centres the rows in the width left over by
     * integer division.
     */
    private int centerOffset;
    /**
     * [row][0] is the top and [row][1] the bottom of each row's keys in overlay coordinates,
     * filled by layoutKeyPositions.
     */
    int[][] rowTops;
    private boolean isPortrait;

    /**
     * Receives committed text when the host activity is not an IxCustomInputActivity, and supplies
     * the two gap visibility switches.
     */
    private KeypadController inputHandler;

    // Keypad configuration (may be null)
    private KeyInputState keypadConfig;

    /**
     * Uses function-row layout 0 when no layout type is given.
     */
    public QwertyKeypad(Activity activity, KeypadController handler, KeyInputState config) {
        this(activity, 0, handler, config);
    }

    /**
     * Reads every resource before building views, because buildKeypadLayout sizes its loops from
     * keysPerRow and functionKeyTypes and pads the root with the margins read here.
     */
    public QwertyKeypad(Activity activity, int layout, KeypadController handler, KeyInputState config) {
        super(activity);
        this.activity = activity;
        shifted = false;
        symbolMode = false;
        layoutType = layout;
        inputHandler = handler;

        // With a null config, keypadConfig stays null and the resource prefix and accessibility
        // flag stay as the base class set them.
        if (config != null) {
            keypadConfig = config;
            customAccessibility = keypadConfig.hasCustomAccessibility();
            applyTag(keypadConfig.getResourcePrefix());
        }

        // Parse function key string array (res/values)
        int id = resources.getIdentifier(getResourcePrefix() + "qwerty_func_key", "array", context.getPackageName());
        // Each lookup tries the prefixed name first and then the plain name; getIdentifier returns
        // 0 when neither exists.
        if (id == 0) id = resources.getIdentifier("qwerty_func_key", "array", context.getPackageName());
        if (id != 0) {
            String[] funcKeys = resources.getStringArray(id);

            id = resources.getIdentifier(getResourcePrefix() + "qwerty_func_weight", "array", context.getPackageName());
            if (id == 0) id = resources.getIdentifier("qwerty_func_weight", "array", context.getPackageName());
            if (id != 0) {
                String[] funcWeights = resources.getStringArray(id);

                // Kinds and weights are used only as matching pairs. With unequal lengths
                // functionKeyTypes stays null and the built-in defaults below apply.
                if (funcKeys.length == funcWeights.length) {
                    functionKeyTypes = new int[funcKeys.length][2];
                    // A name matching none of the six kinds leaves [idx][0] at 0, which equals
                    // typeMode. A non-numeric weight throws NumberFormatException out of the
                    // constructor.
                    for (int idx = 0; idx < funcKeys.length; ++idx) {
                        if (funcKeys[idx].equalsIgnoreCase("mode")) {
                            functionKeyTypes[idx][0] = typeMode;
                        } else if (funcKeys[idx].equalsIgnoreCase("space")) {
                            functionKeyTypes[idx][0] = typeSpace;
                        } else if (funcKeys[idx].equalsIgnoreCase("remap")) {
                            functionKeyTypes[idx][0] = typeRemap;
                        } else if (funcKeys[idx].equalsIgnoreCase("hide")) {
                            functionKeyTypes[idx][0] = typeHide;
                        } else if (funcKeys[idx].equalsIgnoreCase("cancel")) {
                            functionKeyTypes[idx][0] = typeCancel;
                        } else if (funcKeys[idx].equalsIgnoreCase("done")) {
                            functionKeyTypes[idx][0] = typeDone;
                        }
                        functionKeyTypes[idx][1] = Integer.parseInt(funcWeights[idx]);
                    }
                }
            }
        }

        // Parse shift/delete key widths
        id = resources.getIdentifier("qwerty_shift_delete", "array", context.getPackageName());
        // This array is looked up without the prefix. When it is missing, both unit fields keep
        // their default of 0.
        if (id != 0) {
            String[] shiftDelete = resources.getStringArray(id);
            if (2 == shiftDelete.length) {
                try {
                    shiftKeyUnits = Integer.parseInt(shiftDelete[0]);
                    deleteKeyUnits = Integer.parseInt(shiftDelete[1]);
                } catch (NumberFormatException nfe) {
                    shiftKeyUnits = 0;
                    deleteKeyUnits = 0;
                }
            } else {
                shiftKeyUnits = 0;
                deleteKeyUnits = 0;
            }
        }

        // Defaults based on layout type
        if (null == functionKeyTypes || 0 == functionKeyTypes.length) {
            // Each built-in row adds up to 11 units, the width of a full character row: 2+6+2+1,
            // 2+2+3+2+2 and 2+5+2+2. Any other layoutType leaves functionKeyTypes null, so without
            // a resource row layoutType must be one of these three for the next statement to work.
            if (layoutType == 0) {
                functionKeyTypes = new int[4][2];
                functionKeyTypes[0][0] = typeMode;
                functionKeyTypes[0][1] = 2;
                functionKeyTypes[1][0] = typeSpace;
                functionKeyTypes[1][1] = 6;
                functionKeyTypes[2][0] = typeRemap;
                functionKeyTypes[2][1] = 2;
                functionKeyTypes[3][0] = typeHide;
                functionKeyTypes[3][1] = 1;
            } else if (Defines.QWERTY_TYPE_GAPKEY_CODE06 == layoutType) {
                functionKeyTypes = new int[5][2];
                functionKeyTypes[0][0] = typeRemap;
                functionKeyTypes[0][1] = 2;
                functionKeyTypes[1][0] = typeMode;
                functionKeyTypes[1][1] = 2;
                functionKeyTypes[2][0] = typeSpace;
                functionKeyTypes[2][1] = 3;
                functionKeyTypes[3][0] = typeCancel;
                functionKeyTypes[3][1] = 2;
                functionKeyTypes[4][0] = typeDone;
                functionKeyTypes[4][1] = 2;
            } else if (Defines.QWERTY_TYPE_GAPKEY_CODE07 == layoutType) {
                functionKeyTypes = new int[4][2];
                functionKeyTypes[0][0] = typeMode;
                functionKeyTypes[0][1] = 2;
                functionKeyTypes[1][0] = typeSpace;
                functionKeyTypes[1][1] = 5;
                functionKeyTypes[2][0] = typeRemap;
                functionKeyTypes[2][1] = 2;
                functionKeyTypes[3][0] = typeDone;
                functionKeyTypes[3][1] = 2;
            }
        }

        // Row 3 holds its 8 shuffled slots plus shift and delete, giving {11, 11, 11, 10,
        // function-key count}. The function row can have at most 10 keys, because
        // layoutKeyPositions also writes keyLefts[4][count].
        keysPerRow = new int[]{rowKeyCounts[0], rowKeyCounts[1], rowKeyCounts[2], rowKeyCounts[3] + 2, functionKeyTypes.length};

        labelResolver = new SymbolSpeech(this.activity);

        // Padding from resources
        id = resources.getIdentifier(getResourcePrefix() + "qwerty_keypad_margin_top", "dimen", packageName);
        // Each margin is a dimension truncated to whole pixels and becomes root padding; a missing
        // resource gives 0.
        if (id == 0) id = resources.getIdentifier("qwerty_keypad_margin_top", "dimen", packageName);
        if (id != 0) {
            paddingTop = (int) resources.getDimension(id);
        } else {
            paddingTop = 0;
        }

        id = resources.getIdentifier(getResourcePrefix() + "qwerty_keypad_margin_bottom", "dimen", packageName);
        if (id == 0) id = resources.getIdentifier("qwerty_keypad_margin_bottom", "dimen", packageName);
        if (id != 0) {
            paddingBottom = (int) resources.getDimension(id);
        } else {
            paddingBottom = 0;
        }

        id = resources.getIdentifier(getResourcePrefix() + "qwerty_keypad_margin_left", "dimen", packageName);
        if (id == 0) id = resources.getIdentifier("qwerty_keypad_margin_left", "dimen", packageName);
        if (id != 0) {
            paddingLeft = (int) resources.getDimension(id);
        } else {
            paddingLeft = 0;
        }

        id = resources.getIdentifier(getResourcePrefix() + "qwerty_keypad_margin_right", "dimen", packageName);
        if (id == 0) id = resources.getIdentifier("qwerty_keypad_margin_right", "dimen", packageName);
        if (id != 0) {
            paddingRight = (int) resources.getDimension(id);
        } else {
            paddingRight = 0;
        }

        RelativeLayout root = this.buildKeypadLayout();
        this.addView(root);
    }

    /**
     * Creates the view tree: a padded root holding the key rows and, added after them, an overlay
     * RelativeLayout of key images, so the images draw above the buttons. Key sizes are not set
     * here; measureAndLayout assigns them later.
     */
    private RelativeLayout buildKeypadLayout() {
        RelativeLayout rootLayout = new RelativeLayout(this.context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        int res = this.resources.getIdentifier(this.getResourcePrefix() + "zix_qwerty_keypad_bg", "color", this.packageName);
        if (res == 0) res = this.resources.getIdentifier("zix_qwerty_keypad_bg", "color", this.packageName);
        // A color resource, if present, replaces the default background color from Defines.
        if (res != 0) {
            rootLayout.setBackgroundResource(res);
        } else {
            rootLayout.setBackgroundColor(Color.parseColor(Defines.DEFAULT_KEYPAD_BG_COLOR));
        }
        rootLayout.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);

        // Base layer (key rows)
        LinearLayout baseLayout = new LinearLayout(this.context);
        baseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        rowTops = new int[rowCount][2];  // [row][0=top, 1=bottom]
        keyLefts = new int[rowCount][maxRowKeys];
        this.rowContainers = new LinearLayout[rowCount];
        this.keys = new QwertyKeyButton[rowCount][maxRowKeys];
        this.keyImages = new ImageView[rowCount][maxRowKeys];

        // Key rows layout
        this.keyRowsLayout = new LinearLayout(this.context);
        this.keyRowsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.keyRowsLayout.setOrientation(LinearLayout.VERTICAL);
        // Touches that reach the row container itself, between keys, are consumed here and are not
        // passed on to parent views.
        this.keyRowsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        res = this.resources.getIdentifier(this.getResourcePrefix() + "qwerty_key_margin_width",
                "dimen", this.packageName);
        if (res == 0) {
            res = this.resources.getIdentifier("qwerty_key_margin_width", "dimen", this.packageName);
        }
        // Without dimension resources, the margins fall back to raw pixel values of 5 and 8.
        int defaultMarginWidth = 5;
        if (res == 0) {
            this.keyMarginWidth = defaultMarginWidth;
        } else {
            this.keyMarginWidth = (int) this.resources.getDimension(res);
        }

        res = this.resources.getIdentifier(this.getResourcePrefix() + "qwerty_key_margin_height",
                "dimen", this.packageName);
        if (res == 0) {
            res = this.resources.getIdentifier("qwerty_key_margin_height", "dimen", this.packageName);
        }
        int defaultMarginHeight = 8;
        if (res == 0) {
            this.keyMarginHeight = defaultMarginHeight;
        } else {
            this.keyMarginHeight = (int) this.resources.getDimension(res);
        }

        // Add rows with horizontal layouts
        for (int row = 0; row < rowCount; ++row) {
            rowContainers[row] = new LinearLayout(this.context);
            // Each row gets weight 1 and MATCH_PARENT height, so the rows share keyRowsLayout's
            // height equally once it is set to totalHeight.
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rowParams.weight = 1.0F;
            rowParams.setMargins(this.keyMarginWidth, 0, this.keyMarginWidth, 0);
            rowContainers[row].setLayoutParams(rowParams);
            rowContainers[row].setOrientation(LinearLayout.HORIZONTAL);
            this.keyRowsLayout.addView(rowContainers[row]);

            for (int col = 0; col < keysPerRow[row]; ++col) {
                // Each key receives true for the flag only when it is in row 0.
                keys[row][col] = new QwertyKeyButton(context, row == 0, this.getResourcePrefix());
                keys[row][col].setOnClickListener(this);
                rowContainers[row].addView(keys[row][col]);
            }
        }

        // Assign special function keys
        deleteKey = keys[3][9];
        deleteKey.setBackgroundResource(this.getDrawableId("zix_qwerty_del_btn_press"));

        // Shift keeps column 0 of row 3 across shuffles. Its listener replaces the character
        // listener set above and toggles the one-shot shift state.
        shiftKey = keys[3][0];
        shiftKey.setBackgroundResource(this.getDrawableId("zix_qwerty_shift_btn_press"));
        shiftKey.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                QwertyKeypad.this.toggleShift();
            }
        });

        // Function keys are matched to kinds by position: keys[4][idx] takes the kind in
        // functionKeyTypes[idx].
        for (int idx = 0; idx < functionKeyTypes.length; ++idx) {
            if (functionKeyTypes[idx][0] == typeMode) {
                modeKey = keys[4][idx];
                modeKey.setBackgroundResource(this.getDrawableId("zix_qwerty_mode_btn_press"));
                modeKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        QwertyKeypad self = QwertyKeypad.this;
                        // Shift is cleared first because toggleShift does nothing once symbolMode
                        // is set, so a shift left on would carry through symbol mode.
                        if (self.shifted) {
                            self.toggleShift();
                        }

                        // The faces are chosen for the mode being entered: leaving symbols shows
                        // plain faces (0), and entering them shows symbol faces (2).
                        if (self.symbolMode) {
                            self.updateKeyImages(0);
                            self.updateFunctionKeyImages(0);
                        } else {
                            self.updateKeyImages(2);
                            self.updateFunctionKeyImages(2);
                        }

                        // The flag flips only after the faces for the new mode are drawn; the mode
                        // and shift descriptions are then refreshed from the new state.
                        self.symbolMode = !self.symbolMode;
                        String suffix = self.getDescriptionSuffix();
                        if (self.symbolMode) {
                            self.modeKey.setContentDescription(SymbolSpeech.getStringResource(self.activity, "zix_funckey_change_eng") + suffix);
                        } else {
                            self.modeKey.setContentDescription(SymbolSpeech.getStringResource(self.activity, "zix_funckey_change_sym") + suffix);
                        }

                        self.updateShiftDescription();
                    }
                });
            } else if (functionKeyTypes[idx][0] == typeSpace) {
                spaceKey = keys[4][idx];
                spaceKey.setBackgroundResource(this.getDrawableId("zix_qwerty_space_btn_press"));
                spaceKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // Space goes through commitText like character keys, so shift and symbol
                        // mode do not affect it.
                        QwertyKeypad.this.commitText(" ");
                    }
                });
            } else if (functionKeyTypes[idx][0] == typeRemap) {
                remapKey = keys[4][idx];
                remapKey.setBackgroundResource(this.getDrawableId("zix_qwerty_remap_btn_press"));
            } else if (functionKeyTypes[idx][0] == typeHide) {
                hideKey = keys[4][idx];
                hideKey.setBackgroundResource(this.getDrawableId("zix_qwerty_hide_btn_press"));
                hideKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // Hide and done both trigger the base view's doneButton, while cancel
                        // triggers its cancelButton.
                        QwertyKeypad.this.doneButton.performClick();
                    }
                });
            } else if (functionKeyTypes[idx][0] == typeCancel) {
                cancelKey = keys[4][idx];
                cancelKey.setBackgroundResource(this.getDrawableId("zix_qwerty_cancel_btn_press"));
                cancelKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        QwertyKeypad.this.cancelButton.performClick();
                    }
                });
            } else if (functionKeyTypes[idx][0] == typeDone) {
                // A done key is stored in hideKey as well, so when both kinds are present the
                // later one wins.
                hideKey = keys[4][idx];
                hideKey.setBackgroundResource(this.getDrawableId("zix_qwerty_confirm_btn_press"));
                hideKey.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        QwertyKeypad.this.doneButton.performClick();
                    }
                });
            }
        }

        // Runs after the key fields above are assigned, because it reads them directly.
        this.updateFunctionKeyDescriptions();

        RelativeLayout sharedOverlay = new RelativeLayout(this.context);
        sharedOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // One image is created for every populated key slot, matching the keys grid one to one.
        this.addKeyImageViews(sharedOverlay);
        baseLayout.addView(this.keyRowsLayout);

        // Key images in sharedOverlay are drawn above the key rows
        rootLayout.addView(baseLayout);
        rootLayout.addView(sharedOverlay);
        return rootLayout;
    }

    /**
     * Finds the tapped view by identity in the key grid, ignores gaps and empty slots, and commits
     * the label for the current mode. A shifted tap commits the capital label and then clears
     * shift, so shift applies to one character only. shuffledLabels must already exist, so
     * measureAndLayout has to run before any tap.
     */
    public final void onClick(View view) {
        for (int row = 0; row < rowCount; ++row) {
            for (int col = 0; col < keysPerRow[row]; ++col) {
                if (keys[row][col] == view) {
                    String label = shuffledLabels[row][col];
                    if (TextUtils.isEmpty(label) || this.emptyKeyLabel == label) return;

                    // Symbol mode comes first; shifted cannot be on at the same time because the
                    // mode key clears it when entering symbols.
                    if (symbolMode) {
                        label = getSymbolLabel(row, label);
                    } else if (shifted) {
                        label = getCapitalLabel(row, label);
                        toggleShift();
                    }

                    commitText(label);
                    return;
                }
            }
        }
    }

    /**
     * Pushes the sizes from measureAndLayout onto the buttons. Plain keys get keyWidth, row 3's
     * shift and delete get their fixed or default width, and row 4 keys get the width for their
     * kind. Every key has keyMarginWidth on both sides and keyMarginHeight above and below.
     */
    private void applyKeyLayoutParams() {
        keyRowsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));

        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < keysPerRow[i]; ++j) {
                // The height copies the first row's layout height, which buildKeypadLayout set to
                // MATCH_PARENT, so each key fills its row.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(keyWidth, rowContainers[0].getLayoutParams().height);

                // Only the first key of each row carries centerOffset, which moves the whole row
                // to the right.
                if (j == 0 && centerOffset > 0) {
                    params.setMargins(keyMarginWidth + centerOffset,
                            keyMarginHeight, keyMarginWidth, keyMarginHeight);
                } else {
                    params.setMargins(keyMarginWidth, keyMarginHeight,
                            keyMarginWidth, keyMarginHeight);
                }

                if (3 == i && j == 0) {
                    if (this.shiftFixedWidth == 0) {
                        params.width = defaultFuncWidth;
                    } else {
                        params.width = this.shiftFixedWidth;
                    }
                } else if (3 == i && 9 == j) {
                    if (this.deleteFixedWidth == 0) {
                        params.width = defaultFuncWidth;
                    } else {
                        params.width = this.deleteFixedWidth;
                    }
                } else if (4 == i) {
                    if (functionKeyTypes[j][0] == typeMode) {
                        params.width = modeKeyWidth;
                    } else if (functionKeyTypes[j][0] == typeSpace) {
                        params.width = spaceKeyWidth;
                    } else if (functionKeyTypes[j][0] == typeRemap) {
                        params.width = remapKeyWidth;
                    } else if (functionKeyTypes[j][0] == typeHide) {
                        params.width = hideKeyWidth;
                    } else if (functionKeyTypes[j][0] == typeCancel) {
                        params.width = cancelKeyWidth;
                    } else if (functionKeyTypes[j][0] == typeDone) {
                        params.width = confirmKeyWidth;
                    }
                }

                keys[i][j].setLayoutParams(params);
            }
        }

        // Replacing the stored listener stops repeated layout passes from stacking listeners on
        // keys[0][0].
        keys[0][0].removeOnLayoutChangeListener(keyTopListener);
        keys[0][0].addOnLayoutChangeListener(keyTopListener =
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int[] location = new int[2];
                        keys[0][0].getLocationOnScreen(location);

                        // keyAreaTop keeps the raw screen y in full screen with a display cutout,
                        // and otherwise removes the status bar height. The cutout height is read
                        // from IxCustomInputActivity or KeypadController, depending on the host.
                        if (activity instanceof IxCustomInputActivity) {
                            if (isFullScreen() && IxCustomInputActivity.cutoutHeight > 0) {
                                keyAreaTop = location[1];
                            } else {
                                keyAreaTop = location[1] - DisplayUtils.getStatusBarHeight(activity);
                            }
                        } else {
                            if (isFullScreen() && KeypadController.cutoutHeight > 0) {
                                keyAreaTop = location[1];
                            } else {
                                keyAreaTop = location[1] - DisplayUtils.getStatusBarHeight(activity);
                            }
                        }
                    }
                });
    }

    /**
     * Adds one ImageView per populated slot to the overlay in row order, indexed like keys.
     */
    private void addKeyImageViews(RelativeLayout layout) {
        for (int row = 0; row < rowCount; ++row) {
            for (int col = 0; col < keysPerRow[row]; ++col) {
                keyImages[row][col] = new ImageView(this.context);
                layout.addView(keyImages[row][col]);
            }
        }
    }

    /**
     * Recomputes every size and position from the current display, reshuffles the gaps and redraws
     * the key faces. The steps run in dependency order: widths, heights and centerOffset first,
     * then button params, labels and positions, and last the images, which read both labels and
     * positions.
     */
    @Override
    public final void measureAndLayout() {
        Point realSize = DisplayUtils.getRealDisplaySize(context);
        isPortrait = resources.getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        int availableWidth;
        int availableHeight;

        // In portrait the full width is usable. The navigation bar comes off the height, and the
        // status bar does too when getBottomInset reports no inset.
        if (isPortrait) {
            availableWidth = realSize.x;
            if (DisplayUtils.getBottomInset(context) > 0) {
                availableHeight = realSize.y - DisplayUtils.getNavigationBarHeight(context);
            } else {
                availableHeight = realSize.y
                        - (DisplayUtils.getNavigationBarHeight(context)
                        + DisplayUtils.getStatusBarHeight(context));
            }
        } else {
            availableHeight = realSize.y;
            int rightInset = DisplayUtils.getRightInset(context);
            // In landscape the navigation bar and the right inset come off the width, unless
            // getRightInset is negative.
            if (rightInset >= 0) {
                availableWidth = realSize.x
                        - (DisplayUtils.getNavigationBarHeight(context)
                        + rightInset);
            } else {
                availableWidth = realSize.x;
            }
        }

        // Padding is removed before sizing so the keys fill only the area inside the root's
        // padding.
        availableWidth = availableWidth - paddingLeft - paddingRight;

        // Key width = (available - 24 margins) / 11 (max keys per row)
        keyWidth = (availableWidth - keyMarginWidth * 24) / maxRowKeys;

        // Function key default width = 1.5 unit
        defaultFuncWidth = keyWidth * 3 / 2 + keyMarginWidth;

        // Calculate function key widths (keyWidth * units + margins)
        for (int i = 0; i < functionKeyTypes.length; ++i) {
            // The 24 margins are two per key across 11 keys plus the row container's two. With
            // 1080 px usable and a 5 px margin, keyWidth = (1080 - 120) / 11 = 87 and
            // defaultFuncWidth = 87 * 3 / 2 + 5 = 135. A 6-unit space key is 87 * 6 + 5 * 10 =
            // 572, covering six keys and the ten margins between them.
            int width = keyWidth * functionKeyTypes[i][1]
                    + (functionKeyTypes[i][1] - 1) * (keyMarginWidth * 2);
            if (functionKeyTypes[i][0] == typeMode) {
                modeKeyWidth = width;
            } else if (functionKeyTypes[i][0] == typeSpace) {
                spaceKeyWidth = width;
            } else if (functionKeyTypes[i][0] == typeRemap) {
                remapKeyWidth = width;
            } else if (functionKeyTypes[i][0] == typeHide) {
                hideKeyWidth = width;
            } else if (functionKeyTypes[i][0] == typeCancel) {
                cancelKeyWidth = width;
            } else if (functionKeyTypes[i][0] == typeDone) {
                confirmKeyWidth = width;
            }
        }

        // Shift/delete using explicit units from the qwerty_shift_delete resource
        if (shiftKeyUnits != 0 && deleteKeyUnits != 0) {
            // Both units must be nonzero; otherwise both fixed widths are 0 and shift and delete
            // use defaultFuncWidth.
            shiftFixedWidth = keyWidth * shiftKeyUnits
                    + (shiftKeyUnits - 1) * (keyMarginWidth * 2);
            deleteFixedWidth = keyWidth * deleteKeyUnits
                    + (deleteKeyUnits - 1) * (keyMarginWidth * 2);
        } else {
            shiftFixedWidth = 0;
            deleteFixedWidth = 0;
        }

        // Key height from width/height ratio
        if (isPortrait) {
            int wRid = this.resources.getIdentifier(
                    this.getResourcePrefix() + "qwerty_key_width_portrait_rate",
                    "dimen", this.packageName);
            if (wRid == 0) wRid = this.resources.getIdentifier(
                    "qwerty_key_width_portrait_rate", "dimen", this.packageName);
            int hRid = this.resources.getIdentifier(
                    this.getResourcePrefix() + "qwerty_key_height_portrait_rate",
                    "dimen", this.packageName);
            if (hRid == 0) hRid = this.resources.getIdentifier(
                    "qwerty_key_height_portrait_rate", "dimen", this.packageName);
            // The rates are dimension resources truncated to int, and the width rate is the
            // divisor, so it must resolve to at least 1. Multiplying before dividing keeps
            // precision: keyWidth 87 with the default 82:56 ratio gives 7134 / 56 = 127.
            if (wRid != 0 && hRid != 0) {
                keyHeight = keyWidth * (int) this.resources.getDimension(hRid)
                        / (int) this.resources.getDimension(wRid);
            } else {
                int defPortW = 56, defPortH = 82;
                keyHeight = keyWidth * defPortH / defPortW;
            }
        } else {
            int wRid = this.resources.getIdentifier(
                    this.getResourcePrefix() + "qwerty_key_width_landscape_rate",
                    "dimen", this.packageName);
            if (wRid == 0) wRid = this.resources.getIdentifier(
                    "qwerty_key_width_landscape_rate", "dimen", this.packageName);
            int hRid = this.resources.getIdentifier(
                    this.getResourcePrefix() + "qwerty_key_height_landscape_rate",
                    "dimen", this.packageName);
            if (hRid == 0) hRid = this.resources.getIdentifier(
                    "qwerty_key_height_landscape_rate", "dimen", this.packageName);
            if (wRid != 0 && hRid != 0) {
                keyHeight = keyWidth * (int) this.resources.getDimension(hRid)
                        / (int) this.resources.getDimension(wRid);
            } else {
                // The landscape default ratio has half the portrait height: keyWidth 150 gives 150
                // * 41 / 56 = 109.
                int defLandW = 56, defLandH = 41;
                keyHeight = keyWidth * defLandH / defLandW;
            }
        }

        // Total keypad height
        totalHeight = keyHeight * rowCount + keyMarginHeight * (rowCount * 2);

        // Landscape max height
        if (!isPortrait) {
            // totalHeight counts each key plus its top and bottom margin, for example 127 * 5 + 8
            // * 10 = 715. In landscape it is capped at a percentage of availableHeight from
            // rate_landscape_height or Defines.RATE_DEFAULT_HEIGHT_MAX. When capped, keyHeight is
            // recomputed so five rows and ten margins fill the cap: a 540 px cap gives (540 - 80)
            // / 5 = 92.
            int heightRateId = resources.getIdentifier(
                    getResourcePrefix() + "rate_landscape_height", "integer", packageName);
            if (heightRateId == 0) {
                heightRateId = resources.getIdentifier(
                        "rate_landscape_height", "integer", packageName);
            }
            int maxHeight;
            if (heightRateId == 0) {
                maxHeight = availableHeight * Defines.RATE_DEFAULT_HEIGHT_MAX / 100;
            } else {
                maxHeight = availableHeight * resources.getInteger(heightRateId) / 100;
            }
            if (totalHeight > maxHeight) {
                totalHeight = maxHeight;
                keyHeight = (maxHeight - keyMarginHeight * 10) / 5;
            }
        }

        // Center offset
        int padding = availableWidth - keyWidth * 11 - keyMarginWidth * 24;
        // padding is the width lost to integer division of keyWidth, so it is below 11. With the
        // figures above, 1080 - 957 - 120 = 3 gives centerOffset 1; a remainder of exactly 1 is
        // used whole.
        if (padding <= 0) {
            centerOffset = 0;
        } else if (1 < padding) {
            centerOffset = padding / 2;
        } else {
            centerOffset = padding;
        }

        // Button sizes are applied first; layoutKeyPositions then uses the same widths, so the
        // overlay images line up with the buttons.
        applyKeyLayoutParams();

        // A fresh table is built on every pass, so each refresh or relayout places the gaps anew.
        shuffledLabels = new String[5][11];
        for (int r = 0; r < 4; ++r) {
            // The first rowGapCounts[r] entries of the shuffled index list become gap columns. Row
            // 3 offsets them by one so its gap lands in columns 1 to 8 and never on shift at
            // column 0.
            int[] shuffledIdx = SecureKeyManager.shuffledIndices(rowKeyCounts[r]);
            for (int gap = 0; gap < rowGapCounts[r]; ++gap) {
                int idx = shuffledIdx[gap];
                if (3 != r) {
                    shuffledLabels[r][idx] = emptyKeyLabel;
                } else {
                    shuffledLabels[r][idx + 1] = emptyKeyLabel;
                }
            }

            // Non-gap slots are filled with keyLabels in order, with skip counting the gaps passed
            // so far. For row 0 with its gap at column 4, columns 0-3 take labels 0-3, column 4 is
            // the gap and columns 5-10 take labels 4-9. Row 3 reads from index 1 onward, since
            // index 0 is the shift label.
            int skip = 0;
            for (int c = 0; c < rowKeyCounts[r]; ++c) {
                if (3 != r) {
                    if (emptyKeyLabel == shuffledLabels[r][c]) {
                        ++skip;
                    } else {
                        shuffledLabels[r][c] = keyLabels[r][c - skip];
                    }
                } else if (emptyKeyLabel == shuffledLabels[r][c + 1]) {
                    ++skip;
                } else {
                    shuffledLabels[r][c + 1] = keyLabels[r][c + 1 - skip];
                }
            }
        }

        // Shift and delete keep fixed labels: keyLabels[3][0] and keyLabels[3][8], the label after
        // the seven shuffled ones.
        shuffledLabels[3][0] = keyLabels[3][0];
        shuffledLabels[3][9] = keyLabels[3][8];

        // Function-row labels are copied in order without shuffling.
        for (int idx = 0; idx < functionKeyTypes.length; ++idx) {
            shuffledLabels[4][idx] = keyLabels[4][idx];
        }

        layoutKeyPositions();

        // Faces are redrawn for the current state, so a relayout keeps shift or symbol mode: 2 for
        // symbols, 1 for shift, otherwise 0.
        int mode = kindPlain;
        if (symbolMode) {
            mode = 2;
        } else if (shifted) {
            mode = 1;
        }

        updateKeyImages(mode);
        updateFunctionKeyImages(mode);

        // The popup touch handler needs both base-class layouts. Each pass sets a new one,
        // replacing the previous listener.
        if (overlayLayout != null && touchLayout != null) {
            touchLayout.setOnTouchListener(new QwertyPopupTouchListener(this, overlayLayout));
        }
    }

    /**
     * A refresh is a full relayout and so also reshuffles the gaps.
     */
    @Override
    public final void refresh() {
        measureAndLayout();
    }

    /**
     * Positions and paints the shift and delete images in row 3 and each function-row image. Mode
     * 1 shows the shift key pushed with its lock background, while modes 0 and 2 show it released.
     * Of the two row-3 images, only shift subtracts paddingLeft, matching how keyLefts stores
     * those positions.
     */
    private void updateFunctionKeyImages(int mode) {
        RelativeLayout.LayoutParams params;
        if (shiftFixedWidth == 0) {
            params = new RelativeLayout.LayoutParams(defaultFuncWidth, this.keyHeight);
        } else {
            params = new RelativeLayout.LayoutParams(shiftFixedWidth, this.keyHeight);
        }
        params.leftMargin = this.keyLefts[3][0] - this.paddingLeft;
        params.topMargin = this.rowTops[3][0];
        this.keyImages[3][0].setLayoutParams(params);

        if (mode == 1) {
            this.keyImages[3][0].setImageResource(this.getDrawableId("zix_shift_push"));
            this.shiftKey.setBackgroundResource(this.getDrawableId("zix_qwerty_shift_btn_lock"));
        } else {
            this.keyImages[3][0].setImageResource(this.getDrawableId("zix_shift_normal"));
            this.shiftKey.setBackgroundResource(this.getDrawableId("zix_qwerty_shift_btn_press"));
        }

        this.keyImages[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if (shiftFixedWidth == 0) {
            params = new RelativeLayout.LayoutParams(defaultFuncWidth, this.keyHeight);
        } else {
            params = new RelativeLayout.LayoutParams(deleteFixedWidth, this.keyHeight);
        }
        params.leftMargin = this.keyLefts[3][9];
        params.topMargin = this.rowTops[3][0];
        this.keyImages[3][9].setLayoutParams(params);
        this.keyImages[3][9].setImageResource(this.getDrawableId("zix_del_normal"));
        this.keyImages[3][9].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Each helper looks up its own kind's first index, so a kind listed twice gets an image
        // only at its first position.
        for (int idx = 0; idx < functionKeyTypes.length; ++idx) {
            if (functionKeyTypes[idx][0] == typeMode) {
                this.updateModeKeyImage(mode);
            } else if (functionKeyTypes[idx][0] == typeSpace) {
                this.updateSpaceKeyImage();
            } else if (functionKeyTypes[idx][0] == typeRemap) {
                this.updateRemapKeyImage();
            } else if (functionKeyTypes[idx][0] == typeHide) {
                this.updateHideKeyImage();
            } else if (functionKeyTypes[idx][0] == typeCancel) {
                this.updateCancelKeyImage();
            } else if (functionKeyTypes[idx][0] == typeDone) {
                this.updateConfirmKeyImage();
            }
        }
    }

    /**
     * Switches between plain and capital faces and does nothing in symbol mode. Faces are drawn
     * for the target state before the flag flips, and the shift description is then refreshed from
     * the new flag.
     */
    private void toggleShift() {
        if (this.symbolMode) return;

        if (this.shifted) {
            this.updateKeyImages(kindPlain);
            this.updateFunctionKeyImages(kindPlain);
        } else {
            this.updateKeyImages(1);
            this.updateFunctionKeyImages(1);
        }

        this.shifted = !this.shifted;
        this.updateShiftDescription();
    }

    /**
     * Sizes, places and paints the overlay image of each key in rows 0 to 3 for the given mode,
     * and sets that key's visibility and accessibility. Only single-character labels, empty labels
     * and gaps are handled here; longer labels are left as they are, and row 3's shift and delete
     * images come from updateFunctionKeyImages.
     */
    private void updateKeyImages(int mode) {
        ImageView imgView;

        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < keysPerRow[row]; ++col) {
                imgView = keyImages[row][col];
                String label = shuffledLabels[row][col];
                int imageRid;

                if (1 == label.length() || TextUtils.isEmpty(label) || label.equalsIgnoreCase(this.emptyKeyLabel)) {
                    RelativeLayout.LayoutParams params;
                    params = new RelativeLayout.LayoutParams(this.keyWidth, this.keyHeight);
                    params.leftMargin = this.keyLefts[row][col] - this.paddingLeft;
                    params.topMargin = this.rowTops[row][0];
                    imgView.setLayoutParams(params);

                    if (!TextUtils.isEmpty(label) && !label.equalsIgnoreCase(this.emptyKeyLabel)) {
                        // Normal key
                        if (row != 0 && 1 == mode) {
                            imageRid = this.getDrawableId("zix_btn_" + label + "_capital");
                        } else if (2 == mode) {
                            imageRid = this.getDrawableId("zix_btn_" + label + "_special");
                        } else {
                            imageRid = this.getDrawableId("zix_btn_" + label + "_normal");
                        }
                        this.keys[row][col].setVisibility(View.VISIBLE);
                        imgView.setVisibility(View.VISIBLE);
                    } else if ((imageRid = this.getDrawableId("zix_btn_gap")) == 0) {
                        // Empty key
                        this.keys[row][col].setVisibility(View.INVISIBLE);
                        imgView.setVisibility(View.INVISIBLE);
                    } else {
                        // Gap key
                        if (inputHandler.isGapBackgroundEnabled()) {
                            // With a gap drawable present, the button background and the gap image
                            // are shown or hidden separately by the two inputHandler switches.
                            // INVISIBLE keeps the slot's space in the row either way.
                            this.keys[row][col].setVisibility(View.VISIBLE);
                        } else {
                            this.keys[row][col].setVisibility(View.INVISIBLE);
                        }
                        if (inputHandler.isGapImageEnabled()) {
                            imgView.setVisibility(View.VISIBLE);
                        } else {
                            imgView.setVisibility(View.INVISIBLE);
                        }
                    }

                    updateAccessibility(row, col, label, mode);
                    imgView.setImageResource(imageRid);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        }
    }

    /**
     * Places the mode key's image over its function-row slot. In symbol mode (2) it shows
     * zix_toggle_txt, otherwise zix_toggle_special. Row 4 positions already exclude paddingLeft,
     * so they are used as is.
     */
    private void updateModeKeyImage(int mode) {
        int idx = -1;
        int wid = -1;

        for (int i = 0; i < functionKeyTypes.length; ++i) {
            if (functionKeyTypes[i][0] == typeMode) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        wid = modeKeyWidth;
        if (-1 == wid) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wid, this.keyHeight);
        params.leftMargin = this.keyLefts[4][idx];
        params.topMargin = this.rowTops[4][0];
        this.keyImages[4][idx].setLayoutParams(params);

        if (mode == 2) {
            this.keyImages[4][idx].setImageResource(this.getDrawableId("zix_toggle_txt"));
        } else {
            this.keyImages[4][idx].setImageResource(this.getDrawableId("zix_toggle_special"));
        }

        this.keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Same placement as the other function keys, using remapKeyWidth; the remap face does not
     * depend on the mode.
     */
    private void updateRemapKeyImage() {
        int idx = -1;
        int wid = -1;

        for (int i = 0; i < functionKeyTypes.length; ++i) {
            if (functionKeyTypes[i][0] == typeRemap) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        wid = remapKeyWidth;
        if (-1 == wid) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wid, this.keyHeight);
        params.leftMargin = this.keyLefts[4][idx];
        params.topMargin = this.rowTops[4][0];
        this.keyImages[4][idx].setLayoutParams(params);
        this.keyImages[4][idx].setImageResource(this.getDrawableId("zix_re_normal"));
        this.keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Places the space image at the first space slot with spaceKeyWidth, and changes nothing when
     * the row has no space key.
     */
    private void updateSpaceKeyImage() {
        int idx = -1;
        int wid = -1;

        for (int i = 0; i < functionKeyTypes.length; ++i) {
            if (functionKeyTypes[i][0] == typeSpace) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        wid = spaceKeyWidth;
        if (-1 == wid) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wid, this.keyHeight);
        params.leftMargin = this.keyLefts[4][idx];
        params.topMargin = this.rowTops[4][0];
        this.keyImages[4][idx].setLayoutParams(params);
        this.keyImages[4][idx].setImageResource(this.getDrawableId("zix_space"));
        this.keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Places the hide image at the first hide slot; a row without a hide kind is left unchanged.
     */
    private void updateHideKeyImage() {
        int idx = -1;
        int wid = -1;

        for (int i = 0; i < functionKeyTypes.length; ++i) {
            if (functionKeyTypes[i][0] == typeHide) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        wid = hideKeyWidth;
        if (-1 == wid) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wid, this.keyHeight);
        params.leftMargin = this.keyLefts[4][idx];
        params.topMargin = this.rowTops[4][0];
        this.keyImages[4][idx].setLayoutParams(params);
        this.keyImages[4][idx].setImageResource(this.getDrawableId("zix_hide_normal"));
        this.keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Places the cancel image at the first cancel slot using cancelKeyWidth.
     */
    private void updateCancelKeyImage() {
        int idx = -1;
        int wid = -1;

        for (int i = 0; i < functionKeyTypes.length; ++i) {
            if (functionKeyTypes[i][0] == typeCancel) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        wid = cancelKeyWidth;
        if (-1 == wid) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wid, this.keyHeight);
        params.leftMargin = this.keyLefts[4][idx];
        params.topMargin = this.rowTops[4][0];
        this.keyImages[4][idx].setLayoutParams(params);
        this.keyImages[4][idx].setImageResource(this.getDrawableId("zix_cancel_normal"));
        this.keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Places the confirm image at the first done slot using confirmKeyWidth.
     */
    private void updateConfirmKeyImage() {
        int idx = -1;
        int wid = -1;

        for (int i = 0; i < functionKeyTypes.length; ++i) {
            if (functionKeyTypes[i][0] == typeDone) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        wid = confirmKeyWidth;
        if (-1 == wid) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wid, this.keyHeight);
        params.leftMargin = this.keyLefts[4][idx];
        params.topMargin = this.rowTops[4][0];
        this.keyImages[4][idx].setLayoutParams(params);
        this.keyImages[4][idx].setImageResource(this.getDrawableId("zix_confirm_normal"));
        this.keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    // ---- Label resolution ----

    private String getCapitalLabel(int row, String label) {
        // Matches the label case-insensitively against the row's unshuffled keyLabels and returns
        // the capital label at that index, so the index is the label's order in keyLabels, not its
        // shuffled column. Returns null when nothing matches.
        for (int i = 0; i < keysPerRow[row]; ++i) {
            if (label.equalsIgnoreCase(keyLabels[row][i])) {
                return this.capitalLabels[row][i];
            }
        }
        return null;
    }

    /**
     * Same lookup as getCapitalLabel, returning the symbol label at the matching index.
     */
    private String getSymbolLabel(int row, String label) {
        for (int i = 0; i < keysPerRow[row]; ++i) {
            if (label.equalsIgnoreCase(keyLabels[row][i])) {
                return this.symbolLabels[row][i];
            }
        }
        return null;
    }

    /**
     * Single output path for typed text: an IxCustomInputActivity host receives it through
     * setInputText, and any other host through inputHandler.onInput.
     */
    public final void commitText(String text) {
        if (this.activity instanceof IxCustomInputActivity) {
            ((IxCustomInputActivity) this.activity).setInputText(text);
            return;
        }
        inputHandler.onInput(text);
    }

    /**
     * Fills rowTops and keyLefts from the sizes computed in measureAndLayout. Rows are stacked
     * with two margins between them: with keyHeight 127 and an 8 px margin, the row tops are 8,
     * 151, 294, 437 and 580, and the last bottom is 707, one margin short of totalHeight 715.
     */
    private void layoutKeyPositions() {
        for (int r = 0; r < 5; ++r) {
            if (r == 0) {
                this.rowTops[0][0] = this.keyMarginHeight;
            } else {
                this.rowTops[r][0] = this.rowTops[r - 1][1] + (this.keyMarginHeight << 1);
            }

            this.rowTops[r][1] = this.rowTops[r][0] + this.keyHeight;

            if (4 == r) {
                if (this.centerOffset > 0) {
                    // Row 4 starts at two and a half margins (12 px for a 5 px margin) plus
                    // centerOffset, without paddingLeft. Each next left is the previous one plus
                    // that key's width and two margins, so keyLefts[4][count] receives the end
                    // past the last function key.
                    this.keyLefts[r][0] = this.keyMarginWidth * 5 / 2 + this.centerOffset;
                } else {
                    this.keyLefts[r][0] = this.keyMarginWidth * 5 / 2;
                }

                for (int c = 0; c < this.functionKeyTypes.length; ++c) {
                    int keyWidth = 0;
                    if (this.functionKeyTypes[c][0] == typeMode) {
                        keyWidth = this.modeKeyWidth;
                    } else if (this.functionKeyTypes[c][0] == typeSpace) {
                        keyWidth = this.spaceKeyWidth;
                    } else if (this.functionKeyTypes[c][0] == typeRemap) {
                        keyWidth = this.remapKeyWidth;
                    } else if (this.functionKeyTypes[c][0] == typeHide) {
                        keyWidth = this.hideKeyWidth;
                    } else if (this.functionKeyTypes[c][0] == typeCancel) {
                        keyWidth = this.cancelKeyWidth;
                    } else if (this.functionKeyTypes[c][0] == typeDone) {
                        keyWidth = this.confirmKeyWidth;
                    }
                    this.keyLefts[r][c + 1] = this.keyLefts[r][c] + (keyWidth + (this.keyMarginWidth << 1));
                }
            } else {
                for (int c = 0; c < this.keysPerRow[r]; ++c) {
                    if (c == 0) {
                        if (this.centerOffset > 0) {
                            // Rows 0 to 3 start at the same two and a half margins plus
                            // centerOffset and paddingLeft. With margin 5, centerOffset 1, no
                            // padding and keyWidth 87, row 0 lefts are 13, 110, 207 and so on.
                            this.keyLefts[r][0] = this.keyMarginWidth * 5 / 2
                                    + this.centerOffset + this.paddingLeft;
                        } else {
                            this.keyLefts[r][0] = this.keyMarginWidth * 5 / 2 + this.paddingLeft;
                        }
                    } else if (3 == r && 1 == c) {
                        // Column 1 of row 3 follows the shift key, which is wider than a plain
                        // key.
                        if (this.shiftFixedWidth == 0) {
                            this.keyLefts[r][c] = this.keyLefts[r][c - 1]
                                    + this.defaultFuncWidth + (this.keyMarginWidth << 1);
                        } else {
                            this.keyLefts[r][c] = this.keyLefts[r][c - 1]
                                    + this.shiftFixedWidth + (this.keyMarginWidth << 1);
                        }
                    } else if (3 == r && 9 == c) {
                        if (this.deleteFixedWidth == 0) {
                            // The delete key's left is computed from the row's width sums rather
                            // than from column 8, and includes neither paddingLeft nor
                            // centerOffset.
                            this.keyLefts[r][c] = this.defaultFuncWidth
                                    + (this.keyWidth << 3) + this.keyMarginWidth * 20;
                        } else {
                            this.keyLefts[r][c] = this.shiftFixedWidth
                                    + (this.keyWidth << 3) + this.keyMarginWidth * 20;
                        }
                    } else {
                        this.keyLefts[r][c] = this.keyLefts[r][c - 1]
                                + this.keyWidth + (this.keyMarginWidth << 1);
                    }
                }
            }
        }
    }

    /**
     * Sets a key's spoken description for the given mode. Gap slots get no description and are
     * excluded from accessibility. With custom accessibility the text from lookupLabel is used as
     * is; otherwise the resolved character is spoken through labelResolver with the shared suffix
     * appended.
     */
    private void updateAccessibility(int row, int col, String label, int mode) {
        String resolved;
        String announcement;

        if (this.emptyKeyLabel == label) {
            this.keys[row][col].setContentDescription(null);
            // setImportantForAccessibility exists from API 16, so on older devices only the
            // description changes.
            if (16 <= Build.VERSION.SDK_INT) {
                this.keys[row][col].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            return;
        }

        if (super.customAccessibility) {
            resolved = this.lookupLabel(row, label, mode);
            if (resolved != null) {
                this.keys[row][col].setContentDescription(resolved);
                if (16 <= Build.VERSION.SDK_INT) {
                    this.keys[row][col].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                // When no custom text resolves, the description is cleared and the key's
                // accessibility importance is left as it was.
                this.keys[row][col].setContentDescription(null);
            }
            return;
        }

        resolved = this.resolveLabel(row, label, mode);
        if (resolved != null) {
            announcement = this.labelResolver.describeCharacter(this.activity, resolved).toString();
            this.keys[row][col].setContentDescription(announcement + this.getDescriptionSuffix());
            if (16 <= Build.VERSION.SDK_INT) {
                this.keys[row][col].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    /**
     * Picks custom accessibility text from keypadConfig: mode 2 uses the symbol label, mode 1 the
     * hints table and mode 0 the labels table, each indexed by the label's position in keyLabels.
     * A null table falls back to the capital or raw label. An unmatched label, an unknown mode or
     * any exception, such as an index past the config table, gives null.
     */
    private String lookupLabel(int row, String label, int mode) {
        try {
            if (2 == mode) {
                return this.getSymbolLabel(row, label);
            } else if (1 == mode) {
                String keyCode = label;
                int r = row;

                if (null == this.keypadConfig.getAccessibilityHints()) {
                    return this.getCapitalLabel(r, keyCode);
                }

                for (int i = 0; i < this.keysPerRow[r]; ++i) {
                    if (keyCode.equalsIgnoreCase(keyLabels[r][i])) {
                        return this.keypadConfig.getAccessibilityHints()[r][i];
                    }
                }

                return null;
            } else if (kindPlain != mode) {
                return null;
            } else {
                String keyCode = label;
                int r = row;

                if (null == this.keypadConfig.getAccessibilityLabels()) {
                    return keyCode;
                }

                for (int i = 0; i < this.keysPerRow[r]; ++i) {
                    if (keyCode.equalsIgnoreCase(keyLabels[r][i])) {
                        return this.keypadConfig.getAccessibilityLabels()[r][i];
                    }
                }

                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a base label to the character typed in the given mode; modes other than 1 and 2 return
     * the label unchanged.
     */
    private String resolveLabel(int row, String label, int mode) {
        if (2 == mode) {
            return this.getSymbolLabel(row, label);
        } else if (kindAlternate == mode) {
            return this.getCapitalLabel(row, label);
        } else {
            return label;
        }
    }

    /**
     * Sets starting descriptions for shift, delete and every function key, each ending with
     * getDescriptionSuffix. The mode key keeps the generic change-mode text until its first tap.
     */
    private void updateFunctionKeyDescriptions() {
        String sfx = this.getDescriptionSuffix();
        this.shiftKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_shift_off") + sfx);
        this.deleteKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_backspace") + sfx);

        for (int i = 0; i < this.functionKeyTypes.length; ++i) {
            if (this.functionKeyTypes[i][0] == typeMode) {
                this.modeKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_change_mode") + sfx);
            } else if (this.functionKeyTypes[i][0] == typeSpace) {
                this.spaceKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_space") + sfx);
            } else if (this.functionKeyTypes[i][0] == typeRemap) {
                this.remapKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_remap") + sfx);
            } else if (this.functionKeyTypes[i][0] == typeHide) {
                this.hideKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_hide") + sfx);
            } else if (this.functionKeyTypes[i][0] == typeCancel) {
                this.cancelKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_cancel") + sfx);
            } else if (this.functionKeyTypes[i][0] == typeDone) {
                this.hideKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_confirm") + sfx);
            }
        }
    }

    /**
     * Reads shifted, so it must run after the flag changes.
     */
    private void updateShiftDescription() {
        String sfx = this.getDescriptionSuffix();
        if (shifted) {
            this.shiftKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_shift_on") + sfx);
        } else {
            this.shiftKey.setContentDescription(SymbolSpeech.getStringResource(this.activity, "zix_funckey_shift_off") + sfx);
        }
    }

    // Row index for a y position inside the keypad, -2 above it, -1 if none
    static int findRowAt(QwertyKeypad keypad, int y) {
        if (y < 0) {
            return -2;
        }
        // A y past the last row's bottom is clamped to the function row.
        if (y > keypad.rowTops[4][1]) {
            return 4;
        }
        // Gaps between rows belong to the row below, because a row is chosen as soon as y is above
        // its bottom. With the figures in layoutKeyPositions, y = 140 lies between 135 and 151 and
        // returns row 1.
        for (int row = 0; row < 5; ++row) {
            if (y < keypad.rowTops[row][1]) {
                return row;
            }
        }
        return -1;
    }

    // Column index for an x position within a row, -1 if none
    static int findColumnAt(QwertyKeypad keypad, int row, int x) {
        // An x right of the last key's left edge maps to the last column, and an x left of column
        // 1, including the leading margin, maps to column 0. With lefts 13, 110 and 207, x = 100
        // gives 0 and x = 150 gives 1. In row 4 the lefts follow the function-key widths, so wide
        // keys cover wide spans.
        if (x > keypad.keyLefts[row][keypad.keysPerRow[row] - 1]) {
            return keypad.keysPerRow[row] - 1;
        }
        for (int col = 0; col < keypad.keysPerRow[row] - 1; ++col) {
            if (x < keypad.keyLefts[row][col + 1]) {
                return col;
            }
        }
        return -1;
    }

    // Shows the preview bubble above a pressed single-character key
    static void showKeyPopup(QwertyKeypad keypad, int row, int col) {
        RelativeLayout overlay = keypad.overlayLayout;
        if (overlay == null) return;

        // The overlay is cleared first, so touching a gap or a multi-character key still removes
        // an earlier preview.
        overlay.removeAllViews();
        String label = keypad.shuffledLabels[row][col];
        if (TextUtils.isEmpty(label) || keypad.emptyKeyLabel == label) return;
        if (1 != label.length()) return;

        // The preview image is chosen from the label and the current shift and symbol state, and
        // is sized from the key dimensions.
        String previewLabel = HandoverImages.buildHandoverName(keypad.shuffledLabels[row][col], keypad.shifted, keypad.symbolMode);
        Bitmap bitmap = HandoverImages.createHandoverBitmap(keypad.context, previewLabel,
                keypad.keyWidth, keypad.keyHeight, keypad.getResourcePrefix());
        if (bitmap == null) return;

        ImageView preview = new ImageView(keypad.context);
        preview.setImageBitmap(bitmap);
        overlay.addView(preview);

        // Centres the bitmap over the key minus one margin: left 110, key width 87, margin 5 and a
        // 120 px bitmap give 110 + (87 - 5 - 120) / 2 = 91.
        int left = keypad.keyLefts[row][col]
                + (keypad.keys[row][col].getWidth() - keypad.keyMarginWidth - bitmap.getWidth()) / 2;
        int top;
        // The bitmap's bottom sits on the key's bottom, moved into overlay coordinates by
        // keyAreaTop. In full screen with a cutout, keyAreaTop still includes the status bar, so
        // the cutout height is taken off. In full screen without a cutout, the status bar that
        // keyAreaTop removed is added back.
        if (keypad.activity instanceof IxCustomInputActivity) {
            if (keypad.isFullScreen() && IxCustomInputActivity.cutoutHeight > 0) {
                top = keypad.rowTops[row][1] - bitmap.getHeight()
                        + (keypad.keyAreaTop - IxCustomInputActivity.cutoutHeight);
            } else if (keypad.isFullScreen()) {
                top = keypad.rowTops[row][1] - bitmap.getHeight()
                        + keypad.keyAreaTop + DisplayUtils.getStatusBarHeight(keypad.activity);
            } else {
                top = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.keyAreaTop;
            }
        } else {
            if (keypad.isFullScreen() && KeypadController.cutoutHeight > 0) {
                top = keypad.rowTops[row][1] - bitmap.getHeight()
                        + (keypad.keyAreaTop - KeypadController.cutoutHeight);
            } else if (keypad.isFullScreen()) {
                top = keypad.rowTops[row][1] - bitmap.getHeight()
                        + keypad.keyAreaTop + DisplayUtils.getStatusBarHeight(keypad.activity);
            } else {
                top = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.keyAreaTop;
            }

            // For hosts other than IxCustomInputActivity, when the key_pad_view container does not
            // start right below the status bar, top is adjusted by the difference between the two.
            int keyPadViewId = keypad.resources.getIdentifier("key_pad_view", "id", keypad.packageName);
            RelativeLayout keyPadView = (RelativeLayout) keypad.activity.findViewById(keyPadViewId);
            int[] location = new int[2];
            keyPadView.getLocationOnScreen(location);
            if (location[1] != DisplayUtils.getStatusBarHeight(keypad.activity)) {
                top = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.keyAreaTop
                        - (location[1] - DisplayUtils.getStatusBarHeight(keypad.activity));
            }
        }

        // View.setX and setY need API 11. Below that, a zero-length TranslateAnimation held with
        // fillAfter draws the preview at the same offset.
        if (Build.VERSION.SDK_INT < 11) {
            TranslateAnimation animation = new TranslateAnimation(left, left, top, top);
            animation.setFillAfter(true);
            animation.setDuration(0L);
            preview.startAnimation(animation);
            return;
        }
        preview.setX(left);
        preview.setY(top);
    }

}
