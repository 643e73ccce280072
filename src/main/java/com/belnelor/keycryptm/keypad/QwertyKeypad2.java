/*
 * Builds a five-row QWERTY keypad from rows of QwertyKeyButton views, with a second layer of
 * ImageViews placed by absolute margins over them as keycaps. The constructor reads the
 * function-key order and widths, the shift/delete widths and the padding from array and dimen
 * resources, trying the prefixed name first, then the plain name, then built-in defaults, and
 * builds the view tree through createLayout. measureAndLayout sizes keys from the display width,
 * picks a few wide keys per row through SecureKeyManager.shuffledIndices, computes rowTops and
 * colLefts and places the keycap images; the image and touch code read the arrays it fills, so it
 * has to run before them. Taps go through onClick or per-key listeners into commitText, with
 * shifted and symbolMode choosing the label set and the images shown. The static findRowAt,
 * findColumnAt and showKeyPopup read the same position arrays to map a touch to a key and draw its
 * enlarged popup.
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
 * QWERTY 자판. 키 버튼 위에 ImageView로 키캡 이미지를 겹쳐 그리고,
 * 기능키 구성과 크기, 여백은 array/dimen 리소스에서 로드한다.
 * 일반/대문자(Shift)/특수문자 모드를 지원한다.
 */
public final class QwertyKeypad2
        extends BaseKeypadView
        implements View.OnClickListener {

    /**
     * Receives committed text whenever the hosting activity is not an IxCustomInputActivity; see
     * commitText.
     */
    private KeypadController listener;
    /**
     * Vertical container of the five button rows; its height is set to totalHeight in
     * applyKeyParams, and it consumes touches that reach it directly.
     */
    private LinearLayout keyArea;
    private LinearLayout[] keyRows;
    /**
     * Indexed [row][column]; only the first rowSizes[row] slots of each row are created, so later
     * slots stay null. Package-private so the static popup helpers in this class can read the
     * buttons.
     */
    QwertyKeyButton[][] keys;
    /**
     * Parallel to keys, but held in a RelativeLayout drawn above the buttons and positioned by
     * margins taken from rowTops and colLefts, not by the row layouts.
     */
    private ImageView[][] keyImages;
    /**
     * confirmKey is assigned for both the hide and the done action in createLayout, so when both
     * are configured it refers to whichever comes later in funcKeys.
     */
    private QwertyKeyButton shiftKey, modeKey, spaceKey, confirmKey, cancelKey;

    /**
     * Action ids stored in funcKeys[][0]; the constructor maps the names mode, space, remap, hide,
     * cancel and done from the qwerty_func_key resource to these values.
     */
    private final int ACTION_MODE = 0;
    private final int ACTION_SPACE = 1;
    private final int ACTION_REMAP = 2;
    private final int ACTION_HIDE = 3;
    private final int ACTION_CANCEL = 4;
    private final int ACTION_CONFIRM = 5;


    /**
     * 기능키 설정값
     * [][0] 펑션키 고유번호
     * [][1] 펑션키 크기 (단위 키 개수)
     */
    private int[][] funcKeys;

    /**
     * Fixed grid bounds: rows 0-3 hold characters, shift and delete, and row 4 holds the function
     * keys; every per-key array is allocated at this size.
     */
    private final int ROW_COUNT = 5;
    private final int COLUMN_COUNT = 10;
    /**
     * Keys per row are 10, 10, 9, 9 and then one per funcKeys entry; assignKeyPositions also
     * writes the slot after the last function key, so funcKeys must stay shorter than
     * COLUMN_COUNT.
     */
    int[] rowSizes;
    /**
     * For rows 0-3, shuffleSizes is how many positions may be widened and shuffleCounts how many
     * are. Row 3 draws from its seven keys between shift and delete. With these counts every row
     * comes to eleven unit widths, e.g. row 2 is 5 unit keys plus 4 keys of 1.5 units, which is
     * why unitWidth divides by 11.
     */
    private final int[] shuffleSizes = {10, 10, 9, 7};
    private final int[] shuffleCounts = {2, 2, 4, 2};

    private final int SHIFT_OFF = 0;
    private final int SHIFT_ON = 1;
    /**
     * Modes passed to updateKeyImages, updateFunctionKeyImages and the label lookups: MODE_CAPITAL
     * is shown while shifted is set and MODE_SPECIAL while symbolMode is set.
     */
    private final int MODE_NORMAL = 0;
    private final int MODE_CAPITAL = 1;
    private final int MODE_SPECIAL = 2;

    /**
     * Pixel fallbacks used only when neither the prefixed nor the plain
     * qwerty_key_margin_width/height dimen exists.
     */
    private final int DEFAULT_MARGIN_WIDTH = 5;
    private final int DEFAULT_MARGIN_HEIGHT = 8;
    /**
     * Default height-to-width ratios of a key, 82/56 in portrait and 41/56 in landscape, applied
     * only when the two rate dimens for the orientation are not both present.
     */
    private final int LANDSCAPE_WIDTH_RATE = 56;
    private final int PORTRAIT_HEIGHT_RATE = 82;
    private final int LANDSCAPE_HEIGHT_RATE = 41;
    private final int PORTRAIT_WIDTH_RATE = 56;

    /**
     * Set in measureAndLayout: unitWidth is a normal key, wideKeyWidth is one and a half units
     * plus one margin, and keyHeight is unitWidth scaled by the orientation ratio, possibly
     * reduced by the landscape height cap.
     */
    int unitWidth, wideKeyWidth, keyHeight;
    /**
     * Applied on each side of every key and of every row, so neighbouring keys are two margins
     * apart.
     */
    int keyMarginWidth;
    /**
     * Applied above and below every key, so rows are two margins apart and the first row starts
     * one margin down.
     */
    private int keyMarginHeight;
    /**
     * Screen y of the first key, minus the status bar height except in full screen with a cutout;
     * updated by the layout listener and used by showKeyPopup to place popups.
     */
    int keyboardTop;
    /**
     * Kept so applyKeyParams can remove the previous listener before adding a new one, leaving
     * exactly one after repeated layouts.
     */
    private View.OnLayoutChangeListener keyTopListener;
    private boolean portrait;
    /**
     * Half of the width left over after eleven units and 24 margins, added to the left margin of
     * each row's first key; e.g. 3 leftover pixels give 1.
     */
    private int extraSideMargin;    // 단말기 양쪽에 남은 여유 공간
    /**
     * Shift and delete widths in unit keys from qwerty_shift_delete; unless both are non-zero,
     * both keys fall back to wideKeyWidth.
     */
    private int shiftUnits, deleteUnits;
    /**
     * Pixel widths of the function keys, each computed from its unit count in measureAndLayout; an
     * action missing from funcKeys keeps its previous value and its layout method returns before
     * reading it.
     */
    private int modeWidth;         // 기능키 펑션: 모드 키의 크기
    private int spaceWidth;        // 기능키 펑션: 공간 키의 크기
    private int remapWidth;        // 기능키 펑션: 재매핑 키의 크기
    private int hideWidth;         // 기능키 펑션: 숨김 키의 크기
    private int cancelWidth;       // 기능키 펑션: 취소 키의 크기
    private int confirmWidth;      // 기능키 펑션: 완료(확인) 키의 크기
    /**
     * Pixel width of shift and of delete, or 0, which the layout code reads as use wideKeyWidth.
     */
    private int shiftWidth;
    private int deleteWidth;
    /**
     * Row bounds in the image layer's coordinates: [row][0] is the top and [row][1] the bottom of
     * the key.
     */
    int[][] rowTops;
    /**
     * Left edge of each key: rows 0-3 start from keypadMarginLeft, which the image code subtracts
     * again, while row 4 and delete's entry do not include it; row 4 also gets one entry past its
     * last key.
     */
    int[][] colLefts;
    /**
     * Rebuilt on every measureAndLayout, so the wide positions change with each layout; only
     * entries within rowSizes are filled.
     */
    Boolean[][] wideFlags;          // 기준폭보다 넓은 키를 표시하기 위한 것
    /**
     * Produces spoken descriptions of characters on the non-pair accessibility path of
     * setKeyDescription.
     */
    private SymbolSpeech speech;

    /**
     * Padding of the whole keypad panel, read from dimens in the constructor and 0 when absent;
     * left and right are also taken off the usable width in measureAndLayout.
     */
    private int keypadMarginTop;
    private int keypadMarginBottom;
    private int keypadMarginLeft;
    private int keypadMarginRight;
    /**
     * Stays null when the constructor receives null; then no tag is applied and lookupLabel's
     * tables cannot be read.
     */
    private KeyInputState keyData;

    /**
     * Order matters: the resource prefix comes from keyData before any lookup, funcKeys and
     * rowSizes must exist before createLayout builds the rows, and the padding is read before the
     * panel uses it.
     */
    public QwertyKeypad2(Activity activity, KeypadController listener, KeyInputState keyData) {
        super(activity);

        this.activity = activity;
        this.listener = listener;
        shifted = false;
        symbolMode = false;

        // Without keyData, applyTag is not called and customAccessibility is left as the base
        // class set it.
        if (keyData != null) {
            this.keyData = keyData;
            super.customAccessibility = keyData.hasCustomAccessibility();
            applyTag(keyData.getResourcePrefix());
        }

        // array 리소스 qwerty_func_key와 qwerty_func_weight를 기능키로 로드
        int idxFuncKeyDevice = resources.getIdentifier(getResourcePrefix() + "qwerty_func_key", "array", context.getPackageName());
        // getIdentifier returns 0 for a missing resource, so the plain name is tried next; the
        // same two-step lookup is used for every resource in this class.
        if (0 == idxFuncKeyDevice) {
            idxFuncKeyDevice = resources.getIdentifier("qwerty_func_key", "array", context.getPackageName());
        }
        if (0 != idxFuncKeyDevice) {
            String[] funcKeyList = resources.getStringArray(idxFuncKeyDevice);
            int idxFuncWeightDevice = resources.getIdentifier(getResourcePrefix() + "qwerty_func_weight", "array", context.getPackageName());
            if (0 == idxFuncWeightDevice) {
                idxFuncWeightDevice = resources.getIdentifier("qwerty_func_weight", "array", context.getPackageName());
            }
            if (0 != idxFuncWeightDevice) {
                String[] weightList = resources.getStringArray(idxFuncWeightDevice);
                // Names and weights are paired by index; if the arrays differ in length, or either
                // is missing, funcKeys stays null and the defaults below are used.
                if (funcKeyList.length == weightList.length) {
                    funcKeys = new int[funcKeyList.length][2];
                    for (int i = 0; i < funcKeyList.length; i++) {
                        // Names match case-insensitively, so Space and space are the same action.
                        if (funcKeyList[i].equalsIgnoreCase("mode")) {
                            funcKeys[i][0] = ACTION_MODE;
                        } else if (funcKeyList[i].equalsIgnoreCase("space")) {
                            funcKeys[i][0] = ACTION_SPACE;
                        } else if (funcKeyList[i].equalsIgnoreCase("remap")) {
                            funcKeys[i][0] = ACTION_REMAP;
                        } else if (funcKeyList[i].equalsIgnoreCase("hide")) {
                            funcKeys[i][0] = ACTION_HIDE;
                        } else if (funcKeyList[i].equalsIgnoreCase("cancel")) {
                            funcKeys[i][0] = ACTION_CANCEL;
                        } else if (funcKeyList[i].equalsIgnoreCase("done")) {
                            funcKeys[i][0] = ACTION_CONFIRM;
                        }
                        // The weight is the key's width in unit keys, counting the inner margins
                        // it spans; measureAndLayout turns it into pixels.
                        funcKeys[i][1] = Integer.parseInt(weightList[i]);

                    }
                }
            }
        }

        // 쉬프트/삭제 키의 크기 로드
        int idx = resources.getIdentifier("qwerty_shift_delete", "array", context.getPackageName());
        // A missing resource leaves both counts at their default 0; a wrong length or a
        // non-numeric entry also resets both to 0, and shift and delete then use wideKeyWidth.
        if (0 != idx) {
            String[] sd = resources.getStringArray(idx);
            if (2 == sd.length) {
                try {
                    shiftUnits = Integer.parseInt(sd[0]);
                    deleteUnits = Integer.parseInt(sd[1]);
                } catch (NumberFormatException nfe) {
                    shiftUnits = 0;
                    deleteUnits = 0;
                }
            } else {
                shiftUnits = 0;
                deleteUnits = 0;
            }
        }

        // 펑션키가 문제기 있을 시 기본값을 쓴다
        if (null == this.funcKeys || 0 == this.funcKeys.length) {
            // Default row: mode 2, space 6, remap 2, hide 1, eleven units like each character row;
            // in pixels it also comes to 11 units plus 24 margins, so it fills the same width.
            this.funcKeys = new int[4][2];
            this.funcKeys[0][0] = ACTION_MODE;
            this.funcKeys[0][1] = 2;
            this.funcKeys[1][0] = ACTION_SPACE;
            this.funcKeys[1][1] = 6;
            this.funcKeys[2][0] = ACTION_REMAP;
            this.funcKeys[2][1] = 2;
            this.funcKeys[3][0] = ACTION_HIDE;
            this.funcKeys[3][1] = 1;
        }

        // Row 4 has one key per function-key entry, in funcKeys order.
        this.rowSizes = new int[]{10, 10, 9, 9, this.funcKeys.length};

        speech = new SymbolSpeech(activity);
        // 리소스에서 자판의 여백(Padding) 로드
        idx = resources.getIdentifier(getResourcePrefix() + "qwerty_keypad_margin_top", "dimen", packageName);
        // Each padding dimen tries the prefixed name, then the plain one, and is 0 when neither
        // exists; getDimension's float is truncated to whole pixels.
        if (0 == idx) {
            idx = resources.getIdentifier("qwerty_keypad_margin_top", "dimen", packageName);
        }
        if (0 != idx) {
            keypadMarginTop = (int) resources.getDimension(idx);
        } else {
            keypadMarginTop = 0;
        }

        idx = resources.getIdentifier(getResourcePrefix() + "qwerty_keypad_margin_bottom", "dimen", packageName);
        if (0 == idx) {
            idx = resources.getIdentifier("qwerty_keypad_margin_bottom", "dimen", packageName);
        }
        if (0 != idx) {
            keypadMarginBottom = (int) resources.getDimension(idx);
        } else {
            keypadMarginBottom = 0;
        }

        idx = resources.getIdentifier(getResourcePrefix() + "qwerty_keypad_margin_left", "dimen", packageName);
        if (0 == idx) {
            idx = resources.getIdentifier("qwerty_keypad_margin_left", "dimen", packageName);
        }
        if (0 != idx) {
            keypadMarginLeft = (int) resources.getDimension(idx);
        } else {
            keypadMarginLeft = 0;
        }

        idx = resources.getIdentifier(getResourcePrefix() + "qwerty_keypad_margin_right", "dimen", packageName);
        if (0 == idx) {
            idx = resources.getIdentifier("qwerty_keypad_margin_right", "dimen", packageName);
        }
        if (0 != idx) {
            keypadMarginRight = (int) resources.getDimension(idx);
        } else {
            keypadMarginRight = 0;
        }

        // The tree is built here, but key widths, heights and image positions are set only by
        // measureAndLayout.
        addView(createLayout());
    }

    /**
     * Stacks two layers in one padded RelativeLayout: the button rows inside a LinearLayout and,
     * added after them so it draws on top, a RelativeLayout of keycap ImageViews. Returns the
     * panel for the constructor to add.
     */
    private RelativeLayout createLayout() {
        RelativeLayout keyPanel = new RelativeLayout(context);
        keyPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The background colour resource uses the prefixed name, then the plain one; without
        // either, the colour string from Defines is parsed.
        int bgIdx = resources.getIdentifier(getResourcePrefix() + "zix_qwerty_keypad_bg", "color", packageName);
        if(0 == bgIdx) {
            bgIdx = resources.getIdentifier("zix_qwerty_keypad_bg", "color", packageName);
        }
        if (0 != bgIdx) {
            keyPanel.setBackgroundResource(bgIdx);
        } else {
            keyPanel.setBackgroundColor(Color.parseColor(Defines.DEFAULT_KEYPAD_BG_COLOR));
        }
        keyPanel.setPadding(keypadMarginLeft, keypadMarginTop, keypadMarginRight, keypadMarginBottom);

        LinearLayout keyViews = new LinearLayout(context);
        keyViews.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rowTops = new int[ROW_COUNT][2];
        colLefts = new int[ROW_COUNT][COLUMN_COUNT];

        keyRows = new LinearLayout[ROW_COUNT];
        keys = new QwertyKeyButton[ROW_COUNT][COLUMN_COUNT];
        keyImages = new ImageView[ROW_COUNT][COLUMN_COUNT];

        keyArea = new LinearLayout(context);
        keyArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        keyArea.setOrientation(LinearLayout.VERTICAL);
        // Touches that no key consumes stop at the key area rather than reaching views behind the
        // keypad.
        keyArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 자판 영역의 터치 이벤트를 소비한다
                return true;
            }
        });

        // 리소스에서 키간 여백 로드
        int keyMarginWidthDimen = resources.getIdentifier(getResourcePrefix() + "qwerty_key_margin_width", "dimen", packageName);
        // Key margins come from the prefixed dimen, then the plain dimen, then the
        // DEFAULT_MARGIN_* pixel values.
        if(0 == keyMarginWidthDimen) {
            keyMarginWidthDimen = resources.getIdentifier("qwerty_key_margin_width", "dimen", packageName);
        }
        if (0 == keyMarginWidthDimen) {
            keyMarginWidth = DEFAULT_MARGIN_WIDTH;
        } else {
            keyMarginWidth = (int) resources.getDimension(keyMarginWidthDimen);
        }

        int keyMarginHeightDimen = resources.getIdentifier(getResourcePrefix() + "qwerty_key_margin_height", "dimen", packageName);
        if(0 == keyMarginHeightDimen) {
            keyMarginHeightDimen = resources.getIdentifier("qwerty_key_margin_height", "dimen", packageName);
        }
        if (0 == keyMarginHeightDimen) {
            keyMarginHeight = DEFAULT_MARGIN_HEIGHT;
        } else {
            keyMarginHeight = (int) resources.getDimension(keyMarginHeightDimen);
        }

        // QwertyKeyButton 생성..
        for (int i = 0; i < ROW_COUNT; i++) {
            // Every row gets weight 1 and side margins of keyMarginWidth; the keys inside get
            // fixed widths later in applyKeyParams.
            keyRows[i] = new LinearLayout(context);
            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rowParam.weight = 1.0f;
            rowParam.setMargins(keyMarginWidth, 0, keyMarginWidth, 0);
            keyRows[i].setLayoutParams(rowParam);
            keyRows[i].setOrientation(LinearLayout.HORIZONTAL);
            keyArea.addView(keyRows[i]);

            for (int j = 0; j < rowSizes[i]; j++) {
                // The second argument is true only for row 0. Every key first gets this class as
                // its click listener; shift and most function keys replace it below.
                keys[i][j] = new QwertyKeyButton(context, 0 == i, getResourcePrefix());
                keys[i][j].setOnClickListener(this);
                keyRows[i].addView(keys[i][j]);
            }
        }

        // Fixed slots: delete is column 8 and shift column 0 of row 3, matching the special cases
        // in applyKeyParams, assignKeyPositions and updateFunctionKeyImages.
        deleteKey = keys[3][8];
        deleteKey.setBackgroundResource(getDrawableId("zix_qwerty_del_btn_press"));

        shiftKey = keys[3][0];
        shiftKey.setBackgroundResource(getDrawableId("zix_qwerty_shift_btn_press"));
        // Shift bypasses onClick and toggles directly.
        shiftKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShift();
            }
        });

        // Function key i sits in column i of row 4, so the order of funcKeys is the left-to-right
        // order on screen.
        for(int i = 0; i < funcKeys.length; i++) {
            if(funcKeys[i][0] == ACTION_MODE) {
                modeKey = keys[4][i];
                modeKey.setBackgroundResource(getDrawableId("zix_qwerty_mode_btn_press"));
                modeKey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving shift first restores the normal images and clears shifted, so
                        // capital state never carries into symbol mode.
                        if(shifted) {
                            toggleShift();
                        }
                        // Images switch to the target mode before symbolMode is flipped, since the
                        // flag still describes the mode being left.
                        if(symbolMode) {
                            updateKeyImages(MODE_NORMAL);
                            updateFunctionKeyImages(MODE_NORMAL);
                        } else {
                            updateKeyImages(MODE_SPECIAL);
                            updateFunctionKeyImages(MODE_SPECIAL);
                        }
                        symbolMode = !symbolMode;

                        // contentDescription 수정
                        String descSuffix = getDescriptionSuffix();
                        // The description names the mode a tap would switch to: the change_eng
                        // string while symbols are shown and change_sym otherwise.
                        if(symbolMode) {
                            modeKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_change_eng") + descSuffix);
                        } else {
                            modeKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_change_sym") + descSuffix);
                        }
                        // Shift's description is refreshed because leaving shift above may have
                        // changed it.
                        updateShiftDescription();
                    }
                });
            } else if(funcKeys[i][0] == ACTION_SPACE) {
                spaceKey = keys[4][i];
                spaceKey.setBackgroundResource(getDrawableId("zix_qwerty_space_btn_press"));
                spaceKey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Space commits one space and does not touch the shift state.
                        commitText(" ");
                    }
                });
            } else if(funcKeys[i][0] == ACTION_REMAP) {
                // Remap keeps this class as its click listener; only its pressed background is set
                // here.
                remapKey = keys[4][i];
                remapKey.setBackgroundResource(getDrawableId("zix_qwerty_remap_btn_press"));
            } else if(funcKeys[i][0] == ACTION_HIDE) {
                // The hide action is stored in confirmKey and, like done, forwards the tap to the
                // base class's confirmButton.
                confirmKey = keys[4][i];
                confirmKey.setBackgroundResource(getDrawableId("zix_qwerty_hide_btn_press"));
                confirmKey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmButton.performClick();
                    }
                });
            } else if(funcKeys[i][0] == ACTION_CANCEL) {
                cancelKey = keys[4][i];
                cancelKey.setBackgroundResource(getDrawableId("zix_qwerty_cancel_btn_press"));
                cancelKey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelButton.performClick();
                    }
                });
            } else if(funcKeys[i][0] == ACTION_CONFIRM) {
                confirmKey = keys[4][i];
                confirmKey.setBackgroundResource(getDrawableId("zix_qwerty_confirm_btn_press"));
                confirmKey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmButton.performClick();
                    }
                });
            }
        }

        // Descriptions need modeKey, spaceKey and the others assigned above, so this runs after
        // the loop.
        updateDescriptions();
        // arrange keys image
        RelativeLayout keyLabelViews = new RelativeLayout(context);
        keyLabelViews.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Image views are created now but sized and positioned only during measureAndLayout.
        addKeyImageViews(keyLabelViews);

        keyViews.addView(keyArea);
        // Views added later draw on top, so the image layer covers the buttons.
        keyPanel.addView(keyViews);
        keyPanel.addView(keyLabelViews);
        return keyPanel;
    }

    /**
     * Handles keys that kept this listener by scanning the grid for the tapped view. The label
     * length decides the action: more than four characters commits a space, two to four
     * re-dispatch the key's click, and a single character is committed after mapping.
     */
    public void onClick(View v) {
        for (int j = 0; j < ROW_COUNT; j++) {
            for (int k = 0; k < rowSizes[j]; k++) {
                if (keys[j][k] == v) {
                    String label = keyLabels[j][k];
                    if (4 < label.length()) {
                        // 스페이스 바 이벤트
                        commitText(" ");
                    } else if (1 < label.length()) {
                        // 버튼 명칭 이외의 텍스트(기능키=자판변경, 숨기기, 취소)
                        keys[j][k].performClick();
                    } else {
                        // 영문 고정, Shift키의 눌림 여부에 따라 소/대문자
                        if (symbolMode) {
                            // Symbol mode is checked first, so it wins over shift.
                            label = symbolLabels[j][k];
                        } else if (shifted) {
                            label = capitalLabels[j][k];
                            // Shift is one-shot: after one capital letter it toggles back to
                            // lowercase images and state.
                            toggleShift();
                        }
                        // 변환된 글자 입력
                        commitText(label);
                    }
                }
            }
        }
    }

    /**
     * 자판의 크기 계산이 끝난 후 최종적으로 각 키에 지정값을 적용하고 화면에 그린다
     */
    private void applyKeyParams() {
        // keyArea takes the computed totalHeight and the weighted rows share it. The loop then
        // gives each key a unitWidth width and overrides it for shift, delete and the function
        // keys.
        LinearLayout.LayoutParams areaParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        keyArea.setLayoutParams(areaParam);
        for (int j = 0; j < ROW_COUNT; j++) {
            for (int k = 0; k < rowSizes[j]; k++) {
                // Height copies row 0's layout height, which createLayout set to MATCH_PARENT, so
                // each key fills its row.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(unitWidth, keyRows[0].getLayoutParams().height);
                // Only the first key of a row carries extraSideMargin, which moves the whole row
                // right to centre it.
                if(0==k && 0<extraSideMargin) {
                    param.setMargins(keyMarginWidth + extraSideMargin, keyMarginHeight, keyMarginWidth, keyMarginHeight);
                } else {
                    param.setMargins(keyMarginWidth, keyMarginHeight, keyMarginWidth, keyMarginHeight);
                }
                // [3][0]=shift, [3][8]=delete, [4][]=func keys
                if (3 == j && 0 == k) {
                    // A width of 0 means no unit count was configured, so the key uses
                    // wideKeyWidth.
                    if (0 == shiftWidth) {
                        param.width = wideKeyWidth;
                    } else {
                        param.width = shiftWidth;
                    }
                } else if (3 == j && 8 == k) {
                    if (0 == deleteWidth) {
                        param.width = wideKeyWidth;
                    } else {
                        param.width = deleteWidth;
                    }
                } else if (4 == j) {
                    // Row 4 column k belongs to funcKeys[k], so each function key takes the pixel
                    // width of its action.
                    if (funcKeys[k][0] == ACTION_MODE) {        // mode
                        param.width = modeWidth;
                    } else if (funcKeys[k][0] == ACTION_SPACE) {    // space
                        param.width = spaceWidth;
                    } else if (funcKeys[k][0] == ACTION_REMAP) {    // remap
                        param.width = remapWidth;
                    } else if (funcKeys[k][0] == ACTION_HIDE) {    // hide
                        param.width = hideWidth;
                    } else if (funcKeys[k][0] == ACTION_CANCEL) {    // cancel
                        param.width = cancelWidth;
                    } else if (funcKeys[k][0] == ACTION_CONFIRM) {    // done
                        param.width = confirmWidth;
                    }
                }

                keys[j][k].setLayoutParams(param);
            }
        }

        // 첫 번째 키의 화면 위치로 자판의 top을 갱신한다
        keys[0][0].removeOnLayoutChangeListener(keyTopListener);
        // The previous listener is removed just above; the new one recalculates keyboardTop each
        // time the first key is laid out.
        keys[0][0].addOnLayoutChangeListener(keyTopListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] location = new int[2];
                keys[0][0].getLocationOnScreen(location);
                // Both branches differ only in where the cutout height is read: from
                // IxCustomInputActivity for that activity type and from KeypadController
                // otherwise.
                if (activity instanceof IxCustomInputActivity) {
                    // 키패드의 상태바 가림 여부에 따라 상태바 높이를 반영한다
                    if (isFullScreen() && IxCustomInputActivity.cutoutHeight > 0) {
                        keyboardTop = location[1];
                    } else {
                        keyboardTop = location[1] - DisplayUtils.getStatusBarHeight(activity);
                    }
                } else {
                    // 키패드의 상태바 가림 여부에 따라 상태바 높이를 반영한다
                    if (isFullScreen() && KeypadController.cutoutHeight > 0) {
                        keyboardTop = location[1];
                    } else {
                        keyboardTop = location[1] - DisplayUtils.getStatusBarHeight(activity);
                    }
                }
            }
        });
    }

    /**
     * 각 키에 키캡(라벨) 영상을 출력할 이미지 뷰들을 붙인다.
     *
     * @param container ImageView를 부착할 부모 레이아웃
     */
    private void addKeyImageViews(RelativeLayout container) {
        // Creates one ImageView per existing key in the same [row][column] order; they stay
        // unsized until updateKeyImages and the layout*Key methods run.
        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < rowSizes[i]; j++) {
                keyImages[i][j] = new ImageView(context);
                container.addView(keyImages[i][j]);
            }
        }
    }

    /**
     * Runs in a fixed order, each step reading the ones before: usable width, unit and wide
     * widths, function, shift and delete widths, key and total height, side margin,
     * applyKeyParams, new wide keys, positions, images, then the popup touch listener.
     */
    @Override
    public final void measureAndLayout() {
        // The real display size includes the system bars, which are taken off per orientation
        // below.
        Point realSize = DisplayUtils.getRealDisplaySize(context);
        int sWidth;
        int sHeight;
        portrait = Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation;
        if (portrait) {
            sWidth = realSize.x;
            if (0 < DisplayUtils.getBottomInset(context)) {
                // 하단 인셋이 있으면 내비게이션 바 높이만 뺀다
                sHeight = realSize.y - DisplayUtils.getNavigationBarHeight(context);
            } else {
                // 소프트키(하단) + 상태바(상단)의 높이 뺀다
                sHeight = realSize.y - (DisplayUtils.getNavigationBarHeight(context) + DisplayUtils.getStatusBarHeight(context));
            }
        } else {
            sHeight = realSize.y;
            int rightInset = DisplayUtils.getRightInset(context);
            // Zero passes this test too, so landscape subtracts the navigation bar height unless
            // the inset is negative.
            if (0 <= rightInset) {
                // 가로모드에서 내비게이션 바 높이와 우측 인셋을 뺀다
                sWidth = realSize.x - (DisplayUtils.getNavigationBarHeight(context) + rightInset);
            } else {
                sWidth = realSize.x;
            }
        }
        // Keypad padding is not available to the keys.
        sWidth -= (keypadMarginLeft + keypadMarginRight);
        // Every row needs 11 unit widths and 24 margins: e.g. row 0 has 10 keys with 2 margins
        // each, 2 row margins and 1 extra margin for each of its 2 wide keys. With sWidth 1080 and
        // margin 5: (1080 - 120) / 11 = 87.
        unitWidth = (sWidth - keyMarginWidth * 24) / 11;
        // With unitWidth 87 and margin 5: 87 * 3 / 2 = 130, plus 5 gives 135.
        wideKeyWidth = (unitWidth * 3 / 2) + keyMarginWidth;
        for (int i = 0; i < funcKeys.length; i++) {
            // A key of w units spans w unit widths and the w - 1 double-margin gaps between them:
            // w 6, unitWidth 87, margin 5 gives 522 + 50 = 572.
            int keyWidth = (unitWidth * funcKeys[i][1]) + ((funcKeys[i][1] - 1) * (keyMarginWidth << 1));
            if (funcKeys[i][0] == ACTION_MODE) {    // mode
                modeWidth = keyWidth;
            } else if (funcKeys[i][0] == ACTION_SPACE) {    // space
                spaceWidth = keyWidth;
            } else if (funcKeys[i][0] == ACTION_REMAP) {    // remap
                remapWidth = keyWidth;
            } else if (funcKeys[i][0] == ACTION_HIDE) {    // hide
                hideWidth = keyWidth;
            } else if (funcKeys[i][0] == ACTION_CANCEL) {    // cancel
                cancelWidth = keyWidth;
            } else if (funcKeys[i][0] == ACTION_CONFIRM) {    // done
                confirmWidth = keyWidth;
            }
        }

        // 쉬프트/삭제 키의 크기가 지정되었으면 단위 키 개수로 폭을 계산한다
        if(0 != shiftUnits && 0 != deleteUnits) {
            shiftWidth = (unitWidth * shiftUnits) + ((shiftUnits - 1) * (keyMarginWidth << 1));
            deleteWidth = (unitWidth * deleteUnits) + ((deleteUnits - 1) * (keyMarginWidth << 1));
        } else {
            shiftWidth = 0;
            deleteWidth = 0;
        }

        // Key height is unitWidth times a height/width ratio; both rate dimens must exist and are
        // truncated to int, otherwise the constants apply: in portrait 87 * 82 / 56 = 127.
        if (portrait) {
            int keyWidthRateDimen = resources.getIdentifier(getResourcePrefix() + "qwerty_key_width_portrait_rate", "dimen", packageName);
            if(0 == keyWidthRateDimen) {
                keyWidthRateDimen = resources.getIdentifier("qwerty_key_width_portrait_rate", "dimen", packageName);
            }
            int keyHeightRateDimen = resources.getIdentifier(getResourcePrefix() + "qwerty_key_height_portrait_rate", "dimen", packageName);
            if(0 == keyHeightRateDimen) {
                keyHeightRateDimen = resources.getIdentifier("qwerty_key_height_portrait_rate", "dimen", packageName);
            }
            if (0 != keyWidthRateDimen && 0 != keyHeightRateDimen) {
                keyHeight = unitWidth * (int)resources.getDimension(keyHeightRateDimen) / (int)resources.getDimension(keyWidthRateDimen);
            } else {
                keyHeight = unitWidth * PORTRAIT_HEIGHT_RATE / PORTRAIT_WIDTH_RATE;
            }
        } else {
            int keyWidthRateDimen = resources.getIdentifier(getResourcePrefix() + "qwerty_key_width_landscape_rate", "dimen", packageName);
            if(0 == keyWidthRateDimen) {
                keyWidthRateDimen = resources.getIdentifier("qwerty_key_width_landscape_rate", "dimen", packageName);
            }
            int keyHeightRateDimen = resources.getIdentifier(getResourcePrefix() + "qwerty_key_height_landscape_rate", "dimen", packageName);
            if(0 == keyHeightRateDimen) {
                keyHeightRateDimen = resources.getIdentifier("qwerty_key_height_landscape_rate", "dimen", packageName);
            }
            // Landscape uses its own dimens; by the constants 87 * 41 / 56 = 63.
            if (0 != keyWidthRateDimen && 0 != keyHeightRateDimen) {
                keyHeight = unitWidth * (int)resources.getDimension(keyHeightRateDimen) / (int)resources.getDimension(keyWidthRateDimen);
            } else {
                keyHeight = unitWidth * LANDSCAPE_HEIGHT_RATE / LANDSCAPE_WIDTH_RATE;
            }
        }
        // Five rows, each with a margin above and below: keyHeight 127 and margin 8 give 635 + 80
        // = 715.
        totalHeight = keyHeight * ROW_COUNT + (keyMarginHeight << 1) * ROW_COUNT;
        if (!portrait) {
            // 가로모드 자판의 높이를 화면 높이의 일정 비율로 제한한다
            int maxHeightRateDimen = resources.getIdentifier(getResourcePrefix() + "rate_landscape_height", "integer", packageName);
            if(0 == maxHeightRateDimen) {
                maxHeightRateDimen = resources.getIdentifier("rate_landscape_height", "integer", packageName);
            }
            int maxHeight;
            if (0 == maxHeightRateDimen) {
                // Without the integer resource the Defines percentage applies; the cap is a
                // percentage of sHeight.
                maxHeight = sHeight * Defines.RATE_DEFAULT_HEIGHT_MAX / 100;
            } else {
                maxHeight = sHeight * resources.getInteger(maxHeightRateDimen) / 100;
            }
            if (totalHeight > maxHeight) {
                totalHeight = maxHeight;
                // When capped, the key height is recomputed so five keys and the ten vertical
                // margins fit the capped height; widths do not change.
                keyHeight = (totalHeight - keyMarginHeight * 10) / ROW_COUNT;
            }
        }

        // 사용하지 않는 부분 빼기
        int extraWidth = sWidth - unitWidth * 11 - keyMarginWidth * 24;
        // The leftover comes from integer division in unitWidth: for 1080 px and margin 5, 1080 -
        // 957 - 120 = 3, giving a side margin of 1. A single leftover pixel is used whole.
        if (0 >= extraWidth) {
            extraSideMargin = 0;
        } else if (1 < extraWidth) {
            // 남은 양쪽의 여백을 절반씩 할당해 준다
            extraSideMargin = extraWidth / 2;
        } else {
            extraSideMargin = extraWidth;
        }

        // applyKeyParams resets every character key to unitWidth, so it must run before the wide
        // keys are chosen below.
        applyKeyParams();

        // Flags are rebuilt each layout and start as false for every existing key.
        wideFlags = new Boolean[ROW_COUNT][COLUMN_COUNT];
        for (int i = 0; i < ROW_COUNT; i++) {
            for(int j = 0; j < rowSizes[i]; j++) {
                wideFlags[i][j] = Boolean.FALSE;
            }
        }
        for (int row = 0; row < 4; row++) {
            // 각 행에서 임의로 고른 키들을 넓은 키로 지정한다
            int[] arrRand = SecureKeyManager.shuffledIndices(shuffleSizes[row]);
            // The first shuffleCounts[row] entries from SecureKeyManager.shuffledIndices pick the
            // wide keys; in row 3 each index moves one column right to skip shift at column 0, so
            // indices below 7 land in columns 1-7.
            for (int i = 0; i < shuffleCounts[row]; i++) {
                int index = arrRand[i];
                if (3 == row) {
                    // [3][0]=shift
                    keys[row][index + 1].getLayoutParams().width = wideKeyWidth;
                    wideFlags[row][index + 1] = Boolean.TRUE;
                } else {
                    keys[row][index].getLayoutParams().width = wideKeyWidth;
                    wideFlags[row][index] = Boolean.TRUE;
                }
            }
        }

        // Positions depend on wideFlags and all widths, so this runs only after the wide keys are
        // chosen.
        assignKeyPositions();
        // Images are redrawn for the current state, with symbol mode taking precedence over shift.
        int initialOverlayMode = symbolMode ? MODE_SPECIAL : shifted ? MODE_CAPITAL : MODE_NORMAL;
        updateKeyImages(initialOverlayMode);
        updateFunctionKeyImages(initialOverlayMode);

        // 키 팝업 표시를 위한 터치 리스너 등록
        if (overlayLayout != null && touchLayout != null) {
            // The popup touch handling is attached only when both base layouts exist.
            touchLayout.setOnTouchListener(new SymbolPopupTouchListener(this, overlayLayout));
        }
    }

    /**
     * Refreshing reruns the whole layout, which also picks new wide keys.
     */
    @Override
    public final void refresh() {
        measureAndLayout();
    }

    /**
     * Places the shift and delete images and, for each funcKeys entry, the matching function-key
     * image for the given mode; shift shows its pushed image and locked background only in
     * MODE_CAPITAL.
     */
    private void updateFunctionKeyImages(int mode) {
        RelativeLayout.LayoutParams params;
        // The shift image matches shift's button width: wideKeyWidth when no unit count is set,
        // else shiftWidth.
        if (0 == shiftWidth) {
            params = new RelativeLayout.LayoutParams(wideKeyWidth, keyHeight);
        } else {
            params = new RelativeLayout.LayoutParams(shiftWidth, keyHeight);
        }
        // Subtracting keypadMarginLeft converts colLefts, which include the padding, into the
        // image layer's coordinates.
        params.leftMargin = colLefts[3][0] - keypadMarginLeft;
        params.topMargin = rowTops[3][0];
        keyImages[3][0].setLayoutParams(params);
        if (MODE_CAPITAL == mode) {
            keyImages[3][0].setImageResource(getDrawableId("zix_shift_push"));
            shiftKey.setBackgroundResource(getDrawableId("zix_qwerty_shift_btn_lock"));
        } else {
            keyImages[3][0].setImageResource(getDrawableId("zix_shift_normal"));
            shiftKey.setBackgroundResource(getDrawableId("zix_qwerty_shift_btn_press"));
        }
        keyImages[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Testing shiftWidth also fits delete because measureAndLayout sets both to 0 or both to
        // computed widths.
        if (0 == shiftWidth) {
            params = new RelativeLayout.LayoutParams(wideKeyWidth, keyHeight);
        } else {
            params = new RelativeLayout.LayoutParams(deleteWidth, keyHeight);
        }
        // Delete's colLefts entry holds no keypadMarginLeft, so it is used unchanged.
        params.leftMargin = colLefts[3][8];
        params.topMargin = rowTops[3][0];
        keyImages[3][8].setLayoutParams(params);
        keyImages[3][8].setImageResource(getDrawableId("zix_del_normal"));
        keyImages[3][8].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Each layout method finds the first column with its action, so an action listed twice
        // gets an image only in its first column.
        for(int i = 0; i < funcKeys.length; i++) {
            if(funcKeys[i][0] == ACTION_MODE) {
                layoutModeKey(mode);
            } else if(funcKeys[i][0] == ACTION_SPACE) {
                layoutSpaceKey();
            } else if(funcKeys[i][0] == ACTION_REMAP) {
                layoutRemapKey();
            } else if(funcKeys[i][0] == ACTION_HIDE) {
                layoutHideKey();
            } else if(funcKeys[i][0] == ACTION_CANCEL) {
                layoutCancelKey();
            } else if(funcKeys[i][0] == ACTION_CONFIRM) {
                layoutConfirmKey();
            }
        }
    }

    /**
     * Shift is ignored in symbol mode. Images switch to the target state before the flag flips,
     * and the description is then rebuilt from the new value.
     */
    private void toggleShift() {
        if (symbolMode) { return; }

        if (shifted) {
            updateKeyImages(MODE_NORMAL);
            updateFunctionKeyImages(MODE_NORMAL);
        } else {
            updateKeyImages(MODE_CAPITAL);
            updateFunctionKeyImages(MODE_CAPITAL);
        }
        shifted = !shifted;
        updateShiftDescription();
    }

    // 문자 키의 키캡 이미지를 모드에 맞게 배치한다
    private void updateKeyImages(int mode) {
        // Covers rows 0-3; the function row is drawn by updateFunctionKeyImages. Only
        // single-character labels get keycap images, named zix_btn_ plus the label plus _normal,
        // _capital or _special.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < rowSizes[i]; j++) {
                ImageView keyImage = keyImages[i][j];
                String label = keyLabels[i][j];
                if (1 == label.length()) {
                    // Images are one unit wide even on wide keys; a wide key is 1.5 units plus a
                    // margin, so moving by unitWidth / 4 roughly centres the image, e.g. 21 pixels
                    // for unitWidth 87.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(unitWidth, keyHeight);
                    if (wideFlags[i][j]) {
                        params.leftMargin = colLefts[i][j] - keypadMarginLeft + unitWidth / 4;
                    } else {
                        params.leftMargin = colLefts[i][j] - keypadMarginLeft;
                    }
                    params.topMargin = rowTops[i][0];
                    keyImage.setLayoutParams(params);

                    int keyImageResId;
                    // Row 0 never uses the capital image; in MODE_CAPITAL its keys keep the normal
                    // one.
                    if (i == 0 || MODE_CAPITAL != mode) {
                        if (MODE_SPECIAL == mode) {
                            keyImageResId = getDrawableId("zix_btn_" + label + "_special");
                        } else {
                            keyImageResId = getDrawableId("zix_btn_" + label + "_normal");
                        }
                    } else {
                        keyImageResId = getDrawableId("zix_btn_" + label + "_capital");
                    }
                    // Accessibility text is refreshed with each image, so descriptions follow the
                    // mode.
                    setKeyDescription(i, j, label, mode);

                    keyImage.setImageResource(keyImageResId);
                    keyImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        }
    }

    /**
     * Finds the mode key's column and places its image over it: the text toggle image in
     * MODE_SPECIAL, the special toggle otherwise.
     */
    private void layoutModeKey(int mode) {
        int idx = -1;  // 펑션키 고유번호중 매이 키에 해면하는 Index 가져오기
        for (int i = 0; i < funcKeys.length; i++) {
            if (funcKeys[i][0] == ACTION_MODE) {
                idx = i;
                break;
            }
        }

        // No mode action configured, so nothing is drawn.
        if (-1 == idx) return;

        int wdt = modeWidth;
        if (-1 == wdt) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wdt, keyHeight);
        // Row 4 positions are used as is; they were computed without keypadMarginLeft.
        params.leftMargin = colLefts[4][idx];
        params.topMargin = rowTops[4][0];
        keyImages[4][idx].setLayoutParams(params);

        if (MODE_SPECIAL == mode) {
            keyImages[4][idx].setImageResource(getDrawableId("zix_toggle_txt"));
        } else {
            keyImages[4][idx].setImageResource(getDrawableId("zix_toggle_special"));
        }
        keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Places the remap image at the first remap column, using remapWidth and row 4's top, and
     * returns when no remap action is configured.
     */
    private void layoutRemapKey() {
        int idx = -1;  // 펑션키 고유번호중 매이 키에 해면하는 Index 가져오기
        for (int i = 0; i < funcKeys.length; i++) {
            if (funcKeys[i][0] == ACTION_REMAP) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        int wdt = remapWidth;
        if (-1 == wdt) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wdt, keyHeight);
        params.leftMargin = colLefts[4][idx];
        params.topMargin = rowTops[4][0];
        keyImages[4][idx].setLayoutParams(params);
        keyImages[4][idx].setImageResource(getDrawableId("zix_re_normal"));
        keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Places the space image at the first space column with spaceWidth, and returns when no space
     * action is configured.
     */
    private void layoutSpaceKey() {
        int idx = -1;  // 펑션키 고유번호중 매이 키에 해면하는 Index 가져오기
        for (int i = 0; i < funcKeys.length; i++) {
            if (funcKeys[i][0] == ACTION_SPACE) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        int wdt = spaceWidth;
        if (-1 == wdt) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wdt, keyHeight);
        params.leftMargin = colLefts[4][idx];
        params.topMargin = rowTops[4][0];
        keyImages[4][idx].setLayoutParams(params);
        keyImages[4][idx].setImageResource(getDrawableId("zix_space"));
        keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Places the hide image at the first hide column with hideWidth, and returns when no hide
     * action is configured.
     */
    private void layoutHideKey() {
        int idx = -1;  // 펑션키 고유번호중 매이 키에 해면하는 Index 가져오기
        for (int i = 0; i < funcKeys.length; i++) {
            if (funcKeys[i][0] == ACTION_HIDE) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        int wdt = hideWidth;
        if (-1 == wdt) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wdt, keyHeight);
        params.leftMargin = colLefts[4][idx];
        params.topMargin = rowTops[4][0];
        keyImages[4][idx].setLayoutParams(params);
        keyImages[4][idx].setImageResource(getDrawableId("zix_hide_normal"));
        keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Places the cancel image at the first cancel column with cancelWidth, and returns when no
     * cancel action is configured.
     */
    private void layoutCancelKey() {
        int idx = -1;  // 펑션키 고유번호중 매이 키에 해면하는 Index 가져오기
        for (int i = 0; i < funcKeys.length; i++) {
            if (funcKeys[i][0] == ACTION_CANCEL) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        int wdt = cancelWidth;
        if (-1 == wdt) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wdt, keyHeight);
        params.leftMargin = colLefts[4][idx];
        params.topMargin = rowTops[4][0];
        keyImages[4][idx].setLayoutParams(params);
        keyImages[4][idx].setImageResource(getDrawableId("zix_cancel_normal"));
        keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Places the confirm image at the first done column with confirmWidth, and returns when no
     * done action is configured.
     */
    private void layoutConfirmKey() {
        int idx = -1;  // 펑션키 고유번호중 매이 키에 해면하는 Index 가져오기
        for (int i = 0; i < funcKeys.length; i++) {
            if (funcKeys[i][0] == ACTION_CONFIRM) {
                idx = i;
                break;
            }
        }

        if (-1 == idx) return;

        int wdt = confirmWidth;
        if (-1 == wdt) return;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(wdt, keyHeight);
        params.leftMargin = colLefts[4][idx];
        params.topMargin = rowTops[4][0];
        keyImages[4][idx].setLayoutParams(params);
        keyImages[4][idx].setImageResource(getDrawableId("zix_confirm_normal"));
        keyImages[4][idx].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Every character and space committed in this class ends here: a hosting IxCustomInputActivity
     * receives it through setInputText, any other activity through the listener.
     */
    public final void commitText(String text) {
        if (activity instanceof IxCustomInputActivity) {
            ((IxCustomInputActivity) activity).setInputText(text);
        } else {
            // 커스텀 입력 액티비티가 아니면 리스너로 전달한다
            listener.onInput(text);
        }
    }

    /**
     * Fills rowTops and colLefts from the computed sizes, in the image layer's coordinates; the
     * image layout and the static touch helpers read both.
     */
    private void assignKeyPositions() {
        // [][0]=top, [][1]=bottom
        for (int i = 0; i < ROW_COUNT; i++) {
            if(i == 0) {
                // Row 0 starts one margin down and each later row two margins below the previous
                // bottom: keyHeight 127 and margin 8 put row 0 at 8-135 and row 1 at 151-278.
                rowTops[0][0] = keyMarginHeight;
            } else {
                rowTops[i][0] = rowTops[i - 1][1] + (keyMarginHeight << 1);
            }

            // 키의 bottom
            rowTops[i][1] = rowTops[i][0] + keyHeight;
            if (4 == i) {
                // space
                if(0 < extraSideMargin) {
                    // Row 4 starts 2.5 margins in, plus the side margin, but without
                    // keypadMarginLeft, unlike rows 0-3.
                    colLefts[i][0] = (keyMarginWidth * 5) / 2 + extraSideMargin;
                } else {
                    colLefts[i][0] = (keyMarginWidth * 5) / 2;
                }
                for (int j = 0; j < funcKeys.length; j++) {
                    int keyWidth = 0;
                    if(funcKeys[j][0] == ACTION_MODE) {
                        keyWidth = modeWidth;
                    } else if(funcKeys[j][0] == ACTION_SPACE) {
                        keyWidth = spaceWidth;
                    } else if(funcKeys[j][0] == ACTION_REMAP) {
                        keyWidth = remapWidth;
                    } else if(funcKeys[j][0] == ACTION_HIDE) {
                        keyWidth = hideWidth;
                    } else if(funcKeys[j][0] == ACTION_CANCEL) {
                        keyWidth = cancelWidth;
                    } else if(funcKeys[j][0] == ACTION_CONFIRM) {
                        keyWidth = confirmWidth;
                    }
                    // Each step adds the key's width and its two margins; the last step writes the
                    // left edge a further key would have, one slot past the last function key.
                    colLefts[i][j + 1] = colLefts[i][j] + (keyWidth + (keyMarginWidth << 1));
                }
            } else {
                for (int j = 0; j < rowSizes[i]; j++) {
                    if (j == 0) {
                        // 남은 여백만큼 첫 키를 이동한다
                        if(0 < extraSideMargin) {
                            // Rows 0-3 start 2.5 margins in, plus side margin and padding: margin
                            // 5, side margin 1 and padding 0 give 12 + 1 = 13.
                            colLefts[i][0] = (keyMarginWidth * 5) / 2 + extraSideMargin + keypadMarginLeft;
                        } else {
                            colLefts[i][0] = (keyMarginWidth * 5) / 2 + keypadMarginLeft;
                        }
                    } else if (3 == i && 1 == j) {
                        // shift
                        if (0 == shiftWidth) {
                            // Column 1 of row 3 follows shift, so the step uses shift's width
                            // rather than wideFlags.
                            colLefts[i][j] = colLefts[i][j - 1] + wideKeyWidth + (keyMarginWidth << 1);
                        } else {
                            colLefts[i][j] = colLefts[i][j - 1] + shiftWidth + (keyMarginWidth << 1);
                        }
                    } else if (3 == i && 8 == j) {
                        // delete
                        if (0 == deleteWidth) {
                            // Delete's left edge is computed directly, not from column 7: shift's
                            // width plus eight units plus twenty margins, e.g. 135 + 696 + 100 =
                            // 931.
                            colLefts[i][j] = wideKeyWidth + (unitWidth << 3) + (keyMarginWidth * 20);
                        } else {
                            colLefts[i][j] = shiftWidth + (unitWidth << 3) + (keyMarginWidth * 20);
                        }
                    } else {
                        // 이전 키가 넓은 키이면 넓은 폭만큼 이동한다
                        if (wideFlags[i][j - 1]) {
                            // The step uses the previous key's width, wide or unit, plus its two
                            // margins.
                            colLefts[i][j] = colLefts[i][j - 1] + wideKeyWidth + (keyMarginWidth << 1);
                        } else {
                            colLefts[i][j] = colLefts[i][j - 1] + unitWidth + (keyMarginWidth << 1);
                        }
                    }
                }
            }
        }
    }

    // 키의 접근성 설명을 설정한다
    private void setKeyDescription(int row, int column, String label, int mode) {
        // With custom accessibility the pair tables give the text as is, and a missing entry
        // clears the description; otherwise the mode's label is spoken through SymbolSpeech with
        // the common suffix, and a missing label leaves the old description in place.
        if (super.customAccessibility) {
            //Pair 모드
            String overrideLabel = lookupLabel(row, label, mode);
            if (null != overrideLabel) {
                keys[row][column].setContentDescription(overrideLabel);
                // setImportantForAccessibility exists only from API 16, hence the guard.
                if (16 <= Build.VERSION.SDK_INT) {
                    keys[row][column].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                keys[row][column].setContentDescription(null);
            }
        } else {
            //Pair 모드가 아닐 때
            String desc = selectLabel(row, label, mode);
            if (null != desc) {
                CharSequence cs = speech.describeCharacter(activity, desc);
                keys[row][column].setContentDescription(cs.toString() + getDescriptionSuffix());

                if (16 <= Build.VERSION.SDK_INT) {
                    keys[row][column].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
        }
    }

    /**
     * 등록된 쌍(Pair) 정보를 참조하여 각 키에 대응하는 문자를 찾는다.
     *
     * @param row   줄
     * @param label 룩업 키 문자
     * @param mode  일반/Shift/특수문자 모드(MODE_* 상수)
     * @return 해당 키의 문자 혹은 찾지 못했을 때 null
     */
    private String lookupLabel(int row, String label, int mode) {
        // Any exception, such as keyData being null or a table shorter than the row, yields null.
        try {
            if (MODE_SPECIAL == mode) {
                return getSymbolLabel(row, label);
            } else if (MODE_CAPITAL == mode) {
                // Shift mode reads getAccessibilityHints and normal mode getAccessibilityLabels,
                // each at the matching key's position; without a table the capital label or the
                // label itself is used.
                if (null == keyData.getAccessibilityHints()) {
                    return getCapitalLabel(row, label);
                } else {
                    for (int i = 0; i < rowSizes[row]; i++) {
                        // Matching is case-insensitive against the base labels, and the first
                        // match in the row wins.
                        if (label.equalsIgnoreCase(keyLabels[row][i])) {
                            return keyData.getAccessibilityHints()[row][i];
                        }
                    }
                    return null;
                }
            } else {
                // Any mode other than the three MODE_* values returns null.
                if (MODE_NORMAL != mode) return null;
                if (null == keyData.getAccessibilityLabels()) {
                    return label;
                } else {
                    for (int i = 0; i < rowSizes[row]; i++) {
                        if (label.equalsIgnoreCase(keyLabels[row][i])) {
                            return keyData.getAccessibilityLabels()[row][i];
                        }
                    }
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 자판 배열 중에서 입력한 label에 해당하는 키의 대문자 라벨을 검색해서 리턴
     *
     * @param row   줄
     * @param label 룩업 키 문자
     * @return 해당 키의 대문자 라벨 혹은 찾지 못했을 때 null
     */
    private String getCapitalLabel(int row, String label) {
        // Scans the row left to right for a case-insensitive match with the base label; null when
        // no key matches.
        for (int i = 0; i < rowSizes[row]; i++) {
            if (label.equalsIgnoreCase(keyLabels[row][i])) {
                return capitalLabels[row][i];
            }
        }
        return null;
    }

    /**
     * 자판 배열 중에서 입력한 label에 해당하는 키의 심볼 라벨을 검색해서 리턴
     *
     * @param row   줄
     * @param label 룩업 키 문자
     * @return 해당 키의 심볼 라벨 혹은 찾지 못했을 때 null
     */
    private String getSymbolLabel(int row, String label) {
        // Same scan as getCapitalLabel, returning the symbol label of the first matching key or
        // null.
        for (int i = 0; i < rowSizes[row]; i++) {
            if (label.equalsIgnoreCase(keyLabels[row][i])) {
                return symbolLabels[row][i];
            }
        }
        return null;
    }

    /**
     * 현재 모드에 따라서 기본(소문자)/대문자/심볼 라벨을 선택한다
     */
    private String selectLabel(int row, String label, int mode) {
        // Normal mode returns the base label unchanged; the other two modes search the row.
        if (MODE_SPECIAL == mode) {
            return getSymbolLabel(row, label);
        } else if (MODE_CAPITAL == mode) {
            return getCapitalLabel(row, label);
        } else {
            return label;
        }
    }

    /**
     * 자판의 함수 키(쉬프트, 삭제, 취소 등)의 음성안내를 설정한다
     */
    private void updateDescriptions() {
        // Sets the initial spoken text: shift starts with its off text, delete gets backspace, and
        // each configured action's key gets its own string; hide and done both write to
        // confirmKey.
        String descSuffix = getDescriptionSuffix();
        shiftKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_shift_off") + descSuffix);
        deleteKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_backspace") + descSuffix);
        for(int i = 0; i < funcKeys.length; i++) {
            if(funcKeys[i][0] == ACTION_MODE) {
                modeKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_change_mode") + descSuffix);
            } else if(funcKeys[i][0] == ACTION_SPACE) {
                spaceKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_space") + descSuffix);
            } else if(funcKeys[i][0] == ACTION_REMAP) {
                remapKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_remap") + descSuffix);
            } else if(funcKeys[i][0] == ACTION_HIDE) {
                confirmKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_hide") + descSuffix);
            } else if(funcKeys[i][0] == ACTION_CANCEL) {
                cancelKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_cancel") + descSuffix);
            } else if(funcKeys[i][0] == ACTION_CONFIRM) {
                confirmKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_confirm") + descSuffix);
            }
        }
    }


    /**
     * 쉬프트 키의 음성안내를 설정한다
     */
    private void updateShiftDescription() {
        // Reads shifted, so callers flip the flag before calling.
        String descSuffix = getDescriptionSuffix();
        if (shifted) {
            shiftKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_shift_on") + descSuffix);
        } else {
            shiftKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_shift_off") + descSuffix);
        }
    }

    /**
     * 터치한 Y 좌표가 속한 행을 구한다
     */
    static int findRowAt(QwertyKeypad2 keypad, int y) {
        // A negative y, above the key area, returns -2.
        if (y < 0) {
            return -2;
        }
        // Anything below the last row's bottom counts as row 4.
        if (y > keypad.rowTops[4][1]) {
            return 4;
        }
        // The first row whose bottom lies past y wins, so the gap above a row belongs to that row:
        // with rows ending at 135 and 278, y 140 gives row 1. A y exactly at row 4's bottom passes
        // neither test and returns -1.
        for (int row = 0; row < keypad.ROW_COUNT; row++) {
            if (y < keypad.rowTops[row][1]) {
                return row;
            }
        }
        return -1;
    }

    /**
     * 터치한 X 좌표가 속한 열을 구한다
     */
    static int findColumnAt(QwertyKeypad2 keypad, int row, int x) {
        // An x past the last key's left edge is the last column.
        if (x > keypad.colLefts[row][keypad.rowSizes[row] - 1]) {
            return keypad.rowSizes[row] - 1;
        }
        // Otherwise the first column whose right neighbour starts after x; any x left of column 1,
        // negative included, is column 0. An x exactly at the last key's left edge returns -1.
        for (int column = 0; column < keypad.rowSizes[row] - 1; column++) {
            if (x < keypad.colLefts[row][column + 1]) {
                return column;
            }
        }
        return -1;
    }

    /**
     * 눌린 키의 확대 팝업 이미지를 키 위에 표시한다
     */
    static void showKeyPopup(QwertyKeypad2 keypad, int row, int column) {
        // Without an overlay layout there is nowhere to draw.
        RelativeLayout popupLayout = keypad.overlayLayout;
        if (popupLayout == null) {
            return;
        }
        // The overlay is cleared first, so a multi-character key or a failed bitmap leaves no
        // popup showing.
        popupLayout.removeAllViews();
        if (1 == keypad.keyLabels[row][column].length()) {
            // The image name follows the current shift and symbol state, and wide keys get a
            // bitmap built with both widths.
            String label = HandoverImages.buildHandoverName(keypad.keyLabels[row][column], keypad.shifted, keypad.symbolMode);
            Bitmap bitmap = keypad.wideFlags[row][column]
                    ? HandoverImages.createHandoverBitmap(keypad.context, label, keypad.unitWidth, keypad.wideKeyWidth, keypad.keyHeight, keypad.getResourcePrefix())
                    : HandoverImages.createHandoverBitmap(keypad.context, label, keypad.unitWidth, keypad.keyHeight, keypad.getResourcePrefix());
            if (bitmap == null) {
                return;
            }
            ImageView popupView = new ImageView(keypad.context);
            popupView.setImageBitmap(bitmap);
            popupLayout.addView(popupView);
            // Centres the bitmap on the key less one margin: key width 87, margin 5 and bitmap 100
            // give left + (87 - 5 - 100) / 2 = left - 9.
            int popupX = keypad.colLefts[row][column] + (keypad.keys[row][column].getWidth() - keypad.keyMarginWidth - bitmap.getWidth()) / 2;
            int popupY;
            // The bitmap's bottom goes to the key's bottom, moved to screen terms by keyboardTop;
            // in full screen with a cutout the cutout height is taken off, and in full screen
            // without one the status bar taken off keyboardTop is added back.
            if (keypad.activity instanceof IxCustomInputActivity) {
                if (keypad.isFullScreen() && IxCustomInputActivity.cutoutHeight > 0) {
                    popupY = keypad.rowTops[row][1] - bitmap.getHeight() + (keypad.keyboardTop - IxCustomInputActivity.cutoutHeight);
                } else if (keypad.isFullScreen()) {
                    popupY = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.keyboardTop + DisplayUtils.getStatusBarHeight(keypad.activity);
                } else {
                    popupY = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.keyboardTop;
                }
            } else {
                if (keypad.isFullScreen() && KeypadController.cutoutHeight > 0) {
                    popupY = keypad.rowTops[row][1] - bitmap.getHeight() + (keypad.keyboardTop - KeypadController.cutoutHeight);
                } else if (keypad.isFullScreen()) {
                    popupY = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.keyboardTop + DisplayUtils.getStatusBarHeight(keypad.activity);
                } else {
                    popupY = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.keyboardTop;
                }
                // 자판 뷰가 상태바 바로 아래에 있지 않으면 그만큼 보정한다
                int keyPadViewId = keypad.resources.getIdentifier("key_pad_view", "id", keypad.packageName);
                // For other activities, when the key_pad_view container does not sit right under
                // the status bar, popupY is recomputed with that offset, replacing the full-screen
                // adjustments above.
                RelativeLayout keyPadView = (RelativeLayout) keypad.activity.findViewById(keyPadViewId);
                int[] location = new int[2];
                keyPadView.getLocationOnScreen(location);
                if (location[1] != DisplayUtils.getStatusBarHeight(keypad.activity)) {
                    popupY = keypad.rowTops[row][1] - bitmap.getHeight() + keypad.keyboardTop - (location[1] - DisplayUtils.getStatusBarHeight(keypad.activity));
                }
            }
            // setX and setY exist only from API 11; older versions move the view with a
            // zero-length TranslateAnimation that stays applied after it ends.
            if (Build.VERSION.SDK_INT < 11) {
                TranslateAnimation animation = new TranslateAnimation(popupX, popupX, popupY, popupY);
                animation.setFillAfter(true);
                animation.setDuration(0L);
                popupView.startAnimation(animation);
                return;
            }
            popupView.setX(popupX);
            popupView.setY(popupY);
        }
    }
}
