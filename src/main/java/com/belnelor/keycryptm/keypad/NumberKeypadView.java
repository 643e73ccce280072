/*
 * Builds a shuffled numeric keypad of 3 columns by 4 rows, or 5 rows when a top row is kept for a
 * hide key. The layout is two stacked grids: clickable KeyButtons below and ImageViews above,
 * sized with the same layout params. The constructor reads function-key and margin settings from
 * resources and builds the empty grids. measureAndLayout must run before any digit is pressed,
 * because it sizes the keys from the real display and fills digitOrder. It also draws the icons.
 * onClick maps a pressed button back through digitOrder to the digit it sends on.
 */
package com.belnelor.keycryptm.keypad;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnelor.keycryptm.Defines;
import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.crypto.KeypadController;
import com.belnelor.keycryptm.crypto.SecureKeyManager;
import com.belnelor.keycryptm.ui.DisplayUtils;
import com.belnelor.keycryptm.ui.SymbolSpeech;

/**
 * Vertical numeric keypad layout (3×4 or 3×5).
 */
public final class NumberKeypadView extends BaseKeypadView implements View.OnClickListener {

    // ── Row/column layout ──────────────────────────────────────────
    private int rowCount = 0;
    /**
     * Four rows are three digit rows plus a bottom row that holds two function keys and the tenth
     * digit. The five-row form adds a top row that only holds the hide key.
     */
    private final int SHORT_ROW_COUNT = 4;
    private final int LONG_ROW_COUNT = 5;
    private final int COLUMN_COUNT = 3;

    /**
     * Size of digitOrder. Positions 0 to 8 fill the three digit rows left to right, and position 9
     * is the bottom row's middle column.
     */
    private final int DIGIT_COUNT = 10;

    /**
     * Only these buttons take clicks. The keyIcons grid in iconContainer is laid over them and
     * draws the digit and function images.
     */
    private LinearLayout buttonContainer;
    private KeyButton[][] keyButtons;

    private LinearLayout iconContainer;
    private ImageView[][] keyIcons;

    private LinearLayout[] buttonRows;
    private LinearLayout[] iconRows;

    /**
     * These exist only when hideRowEnabled is true. applyFunctionKeyImages empties and refills
     * them on every measure.
     */
    private RelativeLayout hideKeyRow;
    private RelativeLayout hideIconRow;

    /**
     * Stays 0 until measureAndLayout computes it, and applyKeyLayoutParams and the hide key size
     * are derived from it.
     */
    private int keyHeight;

    // 키 간 간격
    private int keyMarginWidth;
    private int keyMarginHeight;

    // 키패드 여백 및 배경색
    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    private int backgroundColorId;

    /**
     * Set by measureAndLayout and read later by applyFunctionKeyImages to choose the hide key's
     * right margin.
     */
    private boolean portrait;

    // shuffled digit order
    private int[] digitOrder;

    /**
     * Turns a digit into its spoken content description for accessibility.
     */
    private SymbolSpeech textResolver;

    private boolean hideRowEnabled;

    /**
     * Pixel values used only when no num_key_margin_width or num_key_margin_height resource is
     * found.
     */
    private final int DEFAULT_MARGIN_WIDTH = 6;
    private final int DEFAULT_MARGIN_HEIGHT = 5;
    /**
     * Default key height to width ratios: 3/5 of the key width in portrait and 2/7 in landscape.
     */
    private final int PORTRAIT_RATE_WIDTH = 5;
    private final int PORTRAIT_RATE_HEIGHT = 3;
    private final int LANDSCAPE_RATE_WIDTH = 7;
    private final int LANDSCAPE_RATE_HEIGHT = 2;

    // Function key config
    private int[] functionKeyActions;

    /**
     * These codes are stored in functionKeyActions. Because a new int array starts at 0, an entry
     * whose name matches none of the known words becomes ACTION_NONE.
     */
    private final int ACTION_NONE = 0;
    private final int ACTION_REMAP = 1;
    private final int ACTION_DELETE = 2;
    private final int ACTION_CANCEL = 3;
    private final int ACTION_DONE = 4;

    // Controller for actual input text manipulation.
    private KeypadController inputListener;

    /**
     * A set FLAG_UI_NO_NUMBER_PAD_HIDEBUTTON bit turns off the hide row. prefix selects prefixed
     * resource names, which are tried before the plain names.
     */
    public NumberKeypadView(Activity act, int uiFlags, KeypadController listener, String prefix) {
        super(act);
        activity = act;

        hideRowEnabled = !((uiFlags & Defines.FLAG_UI_NO_NUMBER_PAD_HIDEBUTTON) == Defines.FLAG_UI_NO_NUMBER_PAD_HIDEBUTTON);

        applyTag(prefix);
        inputListener = listener;

        // number_func_key 파싱 (기본 2개: Remap + Delete)
        int resId = resources.getIdentifier(getResourcePrefix() + "number_func_key", "array", context.getPackageName());
        // Each resource lookup in this class tries the prefixed name first and then falls back to
        // the unprefixed name.
        if (0 == resId) {
            resId = resources.getIdentifier("number_func_key", "array", context.getPackageName());
        }
        if (0 != resId) {
            String[] funcKeys = resources.getStringArray(resId);
            // Only a two-entry array is used. Entry 0 configures the bottom-left key and entry 1
            // the bottom-right key; an array of any other length leaves the defaults below.
            if (2 == funcKeys.length) {
                functionKeyActions = new int[2];
                for (int i = 0; i < funcKeys.length; i++) {
                    if (funcKeys[i].equalsIgnoreCase("none")) {
                        functionKeyActions[i] = ACTION_NONE;
                    } else if (funcKeys[i].equalsIgnoreCase("remap")) {
                        functionKeyActions[i] = ACTION_REMAP;
                    } else if (funcKeys[i].equalsIgnoreCase("delete")) {
                        functionKeyActions[i] = ACTION_DELETE;
                    } else if (funcKeys[i].equalsIgnoreCase("cancel")) {
                        functionKeyActions[i] = ACTION_CANCEL;
                    } else if (funcKeys[i].equalsIgnoreCase("done")) {
                        functionKeyActions[i] = ACTION_DONE;
                    }
                }
            }
        }

        // Fallback when the array is missing or has the wrong length: remap on the left and
        // backspace on the right.
        if (null == functionKeyActions || 0 == functionKeyActions.length) {
            functionKeyActions = new int[2];
            functionKeyActions[0] = ACTION_REMAP;
            functionKeyActions[1] = ACTION_DELETE;
        }

        textResolver = new SymbolSpeech(activity);

        // 키패드 구분선(divider) 크기 및 배경 색상 설정
        int dimenId = resources.getIdentifier(getResourcePrefix() + "num_keypad_margin_top", "dimen", packageName);
        // Each of the four keypad margins becomes 0 when neither resource name exists.
        if (0 == dimenId) {
            dimenId = resources.getIdentifier("num_keypad_margin_top", "dimen", packageName);
        }
        if (0 != dimenId) {
            marginTop = (int) resources.getDimension(dimenId);
        } else {
            marginTop = 0;
        }

        dimenId = resources.getIdentifier(getResourcePrefix() + "num_keypad_margin_bottom", "dimen", packageName);
        if (0 == dimenId) {
            dimenId = resources.getIdentifier("num_keypad_margin_bottom", "dimen", packageName);
        }
        if (0 != dimenId) {
            marginBottom = (int) resources.getDimension(dimenId);
        } else {
            marginBottom = 0;
        }

        dimenId = resources.getIdentifier(getResourcePrefix() + "num_keypad_margin_left", "dimen", packageName);
        if (0 == dimenId) {
            dimenId = resources.getIdentifier("num_keypad_margin_left", "dimen", packageName);
        }
        if (0 != dimenId) {
            marginLeft = (int) resources.getDimension(dimenId);
        } else {
            marginLeft = 0;
        }

        dimenId = resources.getIdentifier(getResourcePrefix() + "num_keypad_margin_right", "dimen", packageName);
        if (0 == dimenId) {
            dimenId = resources.getIdentifier("num_keypad_margin_right", "dimen", packageName);
        }
        if (0 != dimenId) {
            marginRight = (int) resources.getDimension(dimenId);
        } else {
            marginRight = 0;
        }

        // 키패드 구분선 배경 색상
        backgroundColorId = resources.getIdentifier(getResourcePrefix() + "zix_num_keypad_bg", "color", packageName);
        // A 0 id here makes every row and divider use the parsed DEFAULT_KEYPAD_BG_COLOR instead
        // of a color resource.
        if (0 == backgroundColorId) {
            backgroundColorId = resources.getIdentifier("zix_num_keypad_bg", "color", packageName);
        }

        // The views are built now with placeholder sizes. Real key sizes, digit images and the
        // hide key only appear after measureAndLayout.
        RelativeLayout keypadLayout = buildKeypadLayout();
        addView(keypadLayout);
    }

    /**
     * Creates both grids row by row and sets the function-key backgrounds and listeners. When the
     * hide row is on, row 0 gets no buttons or icons, so keyButtons[0] and keyIcons[0] stay null.
     * Every later loop skips that row for this reason.
     */
    private RelativeLayout buildKeypadLayout() {
        // 행의 개수 결정 (자판을 숨기는 기능이 활성화되어 있으면: 5, 비활성화되어 있으면: 4)
        if (hideRowEnabled) {
            rowCount = LONG_ROW_COUNT;
        } else {
            rowCount = SHORT_ROW_COUNT;
        }

        // 사전 처리
        buttonRows = new LinearLayout[rowCount];
        keyButtons = new KeyButton[rowCount][COLUMN_COUNT];
        iconRows = new LinearLayout[rowCount];
        keyIcons = new ImageView[rowCount][COLUMN_COUNT];

        // full screen
        RelativeLayout fullPadRelative = new RelativeLayout(context);
        fullPadRelative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // for Button
        LinearLayout buttonVertical = new LinearLayout(context);
        buttonVertical.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttonHorizontal = new LinearLayout(context);
        buttonHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        buttonContainer = new LinearLayout(context);
        // totalHeight is read from the superclass at this point, and applyKeyLayoutParams later
        // replaces both containers' params with the measured height.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight);
        buttonContainer.setLayoutParams(buttonParams);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);

        // for Icon
        iconContainer = new LinearLayout(context);
        // Both containers share one params object, so the icon layer starts at the same size as
        // the button layer.
        iconContainer.setLayoutParams(buttonParams);
        iconContainer.setOrientation(LinearLayout.VERTICAL);

        // Touches that reach the container itself, such as those in the gaps between keys, are
        // consumed so they do not pass to views beneath the keypad.
        buttonContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 키 간 가로 간격 (기본값 6)
        // num_key_margin_width 리소스로 변경할 수 있다.
        int dimenResId = resources.getIdentifier(getResourcePrefix() + "num_key_margin_width", "dimen", packageName);
        if (0 == dimenResId) {
            dimenResId = resources.getIdentifier("num_key_margin_width", "dimen", packageName);
        }
        if (0 == dimenResId) {
            keyMarginWidth = DEFAULT_MARGIN_WIDTH;
        } else {
            keyMarginWidth = (int) resources.getDimension(dimenResId);
        }

        // 키 간 세로 간격 (기본값 5)
        // num_key_margin_height 리소스로 변경할 수 있다.
        dimenResId = resources.getIdentifier(getResourcePrefix() + "num_key_margin_height", "dimen", packageName);
        if (0 == dimenResId) {
            dimenResId = resources.getIdentifier("num_key_margin_height", "dimen", packageName);
        }
        if (0 == dimenResId) {
            keyMarginHeight = DEFAULT_MARGIN_HEIGHT;
        } else {
            keyMarginHeight = (int) resources.getDimension(dimenResId);
        }

        for (int i = 0; i < rowCount; i++) {
            // With the hide row on, row 0 is a weighted RelativeLayout in each layer instead of a
            // key row, and the loop continues before any buttons are made.
            if ((0 == i) && hideRowEnabled) {
                // 첫 행은 숨기기 키를 놓을 자리로만 쓴다.
                LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                rowParam.weight = 1.0f;
                hideKeyRow = new RelativeLayout(context);
                hideKeyRow.setLayoutParams(rowParam);
                buttonContainer.addView(hideKeyRow);

                hideIconRow = new RelativeLayout(context);
                hideIconRow.setLayoutParams(rowParam);
                iconContainer.addView(hideIconRow);

                // 상단 여백
                View divider = new View(context);
                // The top and bottom margin strips are added only to the icon layer, and they take
                // the keypad background color.
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, marginTop));
                if (0 != backgroundColorId) {
                    divider.setBackgroundResource(backgroundColorId);
                } else {
                    divider.setBackgroundColor(Color.parseColor(Defines.DEFAULT_KEYPAD_BG_COLOR));
                }
                iconContainer.addView(divider);
                continue;
            } else if ((0 == i) && !hideRowEnabled) {
                // 상단 여백
                View divider = new View(context);
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, marginTop));
                if (0 != backgroundColorId) {
                    divider.setBackgroundResource(backgroundColorId);
                } else {
                    divider.setBackgroundColor(Color.parseColor(Defines.DEFAULT_KEYPAD_BG_COLOR));
                }
                iconContainer.addView(divider);
            }

            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rowParam.weight = 1.0f;

            // button
            buttonRows[i] = new LinearLayout(context);
            buttonRows[i].setLayoutParams(rowParam);
            buttonRows[i].setOrientation(LinearLayout.HORIZONTAL);
            // Left and right keypad margins are applied as padding on each button row only.
            buttonRows[i].setPadding(marginLeft, 0, marginRight, 0);
            // 배경색 (xml 에서 설정한 키패드 배경색 적용)
            if (0 != backgroundColorId) {
                buttonRows[i].setBackgroundResource(backgroundColorId);
            } else {
                buttonRows[i].setBackgroundColor(Color.parseColor(Defines.DEFAULT_KEYPAD_BG_COLOR));
            }

            buttonContainer.addView(buttonRows[i]);

            // icon row
            iconRows[i] = new LinearLayout(context);
            iconRows[i].setLayoutParams(rowParam);
            iconRows[i].setOrientation(LinearLayout.HORIZONTAL);
            iconContainer.addView(iconRows[i]);

            // Every cell starts with the plain key background and this view as click listener.
            // Function keys are restyled after the loop.
            for (int j = 0; j < COLUMN_COUNT; j++) {
                // key button
                keyButtons[i][j] = new KeyButton(context);

                // background setting..
                keyButtons[i][j].setBackgroundResource(getDrawableId("zix_num_btn_press"));
                // listener setting..
                keyButtons[i][j].setOnClickListener(this);
                buttonRows[i].addView(keyButtons[i][j]);

                // key image
                keyIcons[i][j] = new ImageView(context);
                // icon order
                iconRows[i].addView(keyIcons[i][j]);
            }
        }

        // 하단 여백
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, marginBottom));
        if (0 != backgroundColorId) {
            divider.setBackgroundResource(backgroundColorId);
        } else {
            divider.setBackgroundColor(Color.parseColor(Defines.DEFAULT_KEYPAD_BG_COLOR));
        }
        iconContainer.addView(divider);

        // function key.. default image
        for (int i = 0; i < functionKeyActions.length; i++) {
            // Function entry 0 goes to column 0 and entry 1 to column 2 of the bottom row. Column
            // 1 is left for the tenth digit.
            int index = 0;
            if (0 < i) {
                index = COLUMN_COUNT - 1;
            }

            switch (functionKeyActions[i]) {
                case ACTION_NONE:
                    // 동작 없음
                    keyButtons[rowCount - 1][index].setBackgroundResource(getDrawableId("zix_num_none_btn_press"));
                    break;

                case ACTION_REMAP:
                    // 자판 재배치
                    remapKey = keyButtons[rowCount - 1][index];
                    keyButtons[rowCount - 1][index].setBackgroundResource(getDrawableId("zix_num_remap_btn_press"));
                    break;

                case ACTION_DELETE:
                    // 백스페이스
                    deleteKey = keyButtons[rowCount - 1][index];
                    keyButtons[rowCount - 1][index].setBackgroundResource(getDrawableId("zix_num_del_btn_press"));
                    break;

                case ACTION_CANCEL:
                    // 취소 (BaseKeypadView의 취소 기능을 그대로 호출)
                    keyButtons[rowCount - 1][index].setBackgroundResource(getDrawableId("zix_num_cancel_btn_press"));
                    // Replacing the listener means this key's clicks no longer reach onClick, so
                    // it never produces a digit. It forwards to the inherited cancel button
                    // instead.
                    keyButtons[rowCount - 1][index].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancelButton.performClick();
                        }
                    });
                    break;

                case ACTION_DONE:
                    // 완료 (BaseKeypadView의 확인 기능을 그대로 호출)
                    keyButtons[rowCount - 1][index].setBackgroundResource(getDrawableId("zix_num_done_btn_press"));
                    keyButtons[rowCount - 1][index].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            confirmButton.performClick();
                        }
                    });
                    break;
            }
        }

        // Function-key descriptions are set once here. Digit descriptions change with every
        // shuffle and are set in applyKeyImages.
        applyFunctionKeyDescriptions();

        buttonVertical.addView(buttonContainer);
        buttonHorizontal.addView(iconContainer);
        // The icon layer is added second, so it is drawn over the buttons. ImageViews are not
        // clickable by default, so touches still reach the buttons underneath.
        fullPadRelative.addView(buttonVertical);
        fullPadRelative.addView(buttonHorizontal);
        return fullPadRelative;
    }

    /**
     * Finds the pressed button by identity and turns its grid position into a digit-order
     * position. The digit stored there is what gets sent. digitOrder must already be filled by
     * measureAndLayout.
     */
    public void onClick(View v) {
        for (int i = 0; i < rowCount; i++) {
            // 숨기기 행은 건너뛴다.
            if (hideRowEnabled && (0 == i)) {
                // done key row skip..
                continue;
            }

            for (int j = 0; j < COLUMN_COUNT; j++) {
                if (keyButtons[i][j] == v) {
                    // Reversed digit key mapping (pressed key -> actual digit)
                    int nIndexValue = 0;
                    // With the hide row, row 2 column 1 gives (2 - 1) * 3 + 1 = 4. Without it, row
                    // 1 column 1 gives 1 * 3 + 1 = 4. In both cases the digit sent is
                    // digitOrder[4].
                    if ((rowCount - 1) != i) {
                        if (hideRowEnabled) {
                            nIndexValue = (i - 1) * COLUMN_COUNT + j;
                            nIndexValue = digitOrder[nIndexValue];
                        } else {
                            nIndexValue = i * COLUMN_COUNT + j;
                            nIndexValue = digitOrder[nIndexValue];
                        }
                    } else {
                        // Any bottom-row button that still uses this listener resolves to position
                        // 9, the digit drawn in that row's middle column.
                        nIndexValue = DIGIT_COUNT - 1;
                        nIndexValue = digitOrder[nIndexValue];
                    }

                    // A host activity of type IxCustomInputActivity receives the digit directly.
                    // Any other host passes it to the KeypadController.
                    if (activity instanceof IxCustomInputActivity) {
                        ((IxCustomInputActivity) activity).setInputText(String.valueOf(nIndexValue));
                    } else {
                        // 숫자 입력
                        inputListener.onInput(String.valueOf(nIndexValue));
                    }
                }
            }
        }
    }

    /**
     * Gives each key and its icon identical weighted params: equal width, keyHeight tall, and
     * keyMarginWidth and keyMarginHeight on every side. Matching the params keeps each image over
     * its own button.
     */
    private void applyKeyLayoutParams() {
        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));
        iconContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));

        for (int i = 0; i < rowCount; i++) {
            // 숨기기 행은 건너뛴다.
            if (hideRowEnabled && (0 == i)) {
                continue;
            }

            for (int j = 0; j < COLUMN_COUNT; j++) {
                LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(0, keyHeight);
                rowParam.setMargins(keyMarginWidth, keyMarginHeight, keyMarginWidth, keyMarginHeight);
                rowParam.weight = 1.0f;
                keyButtons[i][j].setLayoutParams(rowParam);
                keyIcons[i][j].setLayoutParams(rowParam);
            }
        }
    }

    /**
     * Sizes every key from the real display size and orientation. In landscape it caps the keypad
     * height, then reshuffles the digits and redraws all icons. The call order matters: the images
     * depend on the new digitOrder, and the hide key is sized from keyHeight.
     */
    @Override
    public void measureAndLayout() {
        Point point = DisplayUtils.getRealDisplaySize(context);
        int realWidth = point.x;
        int realHeight = point.y;

        // Subtracts eight horizontal margins and splits the rest over three columns. For example,
        // width 1080 with margin 6 gives (1080 - 48) / 3 = 344.
        int keyWidth = (realWidth - (keyMarginWidth << 3)) / COLUMN_COUNT;

        if (Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation) {
            portrait = true;
        } else {
            portrait = false;
        }

        // 세로 방향
        if (portrait) {
            int resId = resources.getIdentifier(getResourcePrefix() + "num_key_width_portrait_rate", "dimen", packageName);
            if (0 == resId) {
                resId = resources.getIdentifier("num_key_width_portrait_rate", "dimen", packageName);
            }

            int ondRId = resources.getIdentifier(getResourcePrefix() + "num_key_height_portrait_rate", "dimen", packageName);
            if (0 == ondRId) {
                ondRId = resources.getIdentifier("num_key_height_portrait_rate", "dimen", packageName);
            }

            // The resource ratio is used only when both the width and height rate dimens exist,
            // and they are cast to int. Otherwise the built-in ratio applies, e.g. a portrait key
            // 344 wide gets 344 * 3 / 5 = 206.
            if ((0 != resId) && (0 != ondRId)) {
                int nKeyHeightWidthRate = (int) resources.getDimension(resId);
                int nKeyHeightHeightRate = (int) resources.getDimension(ondRId);

                keyHeight = keyWidth * nKeyHeightHeightRate / nKeyHeightWidthRate;
            } else {
                keyHeight = (keyWidth * PORTRAIT_RATE_HEIGHT) / PORTRAIT_RATE_WIDTH;
            }
        } else {
            // full screen landscape mode..
            int resId = resources.getIdentifier(getResourcePrefix() + "num_key_width_landscape_rate", "dimen", packageName);
            if (0 == resId) {
                resId = resources.getIdentifier("num_key_width_landscape_rate", "dimen", packageName);
            }

            int ondRId = resources.getIdentifier(getResourcePrefix() + "num_key_height_landscape_rate", "dimen", packageName);
            if (0 == ondRId) {
                ondRId = resources.getIdentifier("num_key_height_landscape_rate", "dimen", packageName);
            }

            if ((0 != resId) && (0 != ondRId)) {
                int nKeyHeightWidthRate = (int) resources.getDimension(resId);
                int nKeyHeightHeightRate = (int) resources.getDimension(ondRId);

                keyHeight = keyWidth * nKeyHeightHeightRate / nKeyHeightWidthRate;
            } else {
                keyHeight = (keyWidth * LANDSCAPE_RATE_HEIGHT) / LANDSCAPE_RATE_WIDTH;
            }
        }

        // Each row counts its key height plus a top and bottom margin. With 5 rows of 206 and
        // margin 5 this gives 1030 + 50 = 1080.
        totalHeight = (keyHeight * rowCount) + (keyMarginHeight * (rowCount << 1));

        // 가로보기에서는 화면 높이 비율로 키패드 높이를 제한한다.
        if (!portrait) {
            // full screen landscape mode..
            int resId = resources.getIdentifier(getResourcePrefix() + "rate_landscape_height", "integer", packageName);
            if (0 == resId) {
                resId = resources.getIdentifier("rate_landscape_height", "integer", packageName);
            }

            int height;
            if (0 == resId) {
                // In landscape the keypad may take only a percentage of the real screen height.
                // That percentage comes from the integer resource, or RATE_DEFAULT_HEIGHT_MAX if
                // there is none.
                height = (realHeight * Defines.RATE_DEFAULT_HEIGHT_MAX) / 100;
            } else {
                height = (realHeight * resources.getInteger(resId)) / 100;
            }

            // On overflow the keys shrink to fit. A 1080-high screen at a rate of 50 allows 540,
            // so with margin 5 and 5 rows keyHeight = (540 - 40) / 5 = 100.
            if (totalHeight > height) {
                totalHeight = height;
                keyHeight = (height - (keyMarginHeight << 3)) / rowCount;
            }
        }

        applyKeyLayoutParams();

        // digit order 셔플
        digitOrder = SecureKeyManager.shuffledIndices(DIGIT_COUNT);

        // digitOrder has just been reshuffled, so each call draws a new digit arrangement on the
        // same buttons.
        applyKeyImages();
        applyFunctionKeyImages();
    }

    /**
     * Each refresh measures again and also reshuffles the digits.
     */
    @Override
    public void refresh() {
        measureAndLayout();
    }

    ////////////////////   Private Methods   //////////////////////////////

    private void applyKeyImages() {
        // nIndex counts grid cells in reading order, skipping the hide row. In the bottom row,
        // column 0 reaches index 9 and columns 1 and 2 exceed the digit count and are skipped.
        int nIndex = 0;
        String keyDescription;

        for (int i = 0; i < rowCount; i++) {
            // 숨기기 행은 건너뛴다.
            if (hideRowEnabled && (0 == i)) {
                continue;
            }

            for (int j = 0; j < COLUMN_COUNT; j++) {
                if (nIndex < DIGIT_COUNT) {
                    ImageView keyImage;

                    // Position 9 is met at bottom-row column 0 but is drawn in column COLUMN_COUNT
                    // - 2, the middle icon, between the two function keys.
                    if ((DIGIT_COUNT - 1) == nIndex) {
                        keyImage = keyIcons[i][COLUMN_COUNT - 2];
                    } else {
                        keyImage = keyIcons[i][j];
                    }

                    // 이미지 설정
                    keyImage.setImageResource(getDrawableId("zix_num_" + digitOrder[nIndex]));
                    keyImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    // 키 설명 설정 - Zix 리소스 문자열로부터 설명 추가
                    int keyOrder = digitOrder[nIndex];
                    keyDescription = textResolver.describeCharacter(activity, String.valueOf(keyOrder)).toString();

                    // The bottom-row description goes to the middle button, matching where onClick
                    // and the image place the tenth digit.
                    if (i < (rowCount - 1)) {
                        keyButtons[i][j].setContentDescription(keyDescription + getDescriptionSuffix());
                    } else {
                        keyButtons[rowCount - 1][COLUMN_COUNT - 2].setContentDescription(keyDescription + getDescriptionSuffix());
                    }
                }

                nIndex++;
            }
        }
    }

    /**
     * 하단 기능키 이미지를 적용하고 숨기기 키를 배치한다.
     */
    private void applyFunctionKeyImages() {
        // Sets the icon for each configured function key and disables ACTION_NONE keys. It then
        // rebuilds the hide key when the hide row is on. An icon whose drawable id is 0 is left
        // unchanged.
        for (int i = 0; i < functionKeyActions.length; i++) {
            int index = 0;

            if (0 < i) {
                index = COLUMN_COUNT - 1;
            }

            switch (functionKeyActions[i]) {
                // A disabled none key cannot be clicked, so it never reaches onClick.
                case ACTION_NONE:
                    // 아무동작이 없을 경우, 버튼을 비활성화한다.
                    keyButtons[rowCount - 1][index].setClickable(false);
                    keyButtons[rowCount - 1][index].setEnabled(false);
                    break;

                case ACTION_REMAP:
                    // 자판 재배치
                    int psRId = getDrawableId("zix_num_re");

                    if (0 != psRId) {
                        keyIcons[rowCount - 1][index].setImageResource(psRId);
                        keyIcons[rowCount - 1][index].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    break;

                case ACTION_DELETE:
                    // 백스페이스
                    psRId = getDrawableId("zix_num_del");

                    if (0 != psRId) {
                        keyIcons[rowCount - 1][index].setImageResource(psRId);
                        keyIcons[rowCount - 1][index].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    break;

                case ACTION_CANCEL:
                    // 취소
                    psRId = getDrawableId("zix_cancel_normal");

                    if (0 != psRId) {
                        keyIcons[rowCount - 1][index].setImageResource(psRId);
                        keyIcons[rowCount - 1][index].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    break;

                case ACTION_DONE:
                    // 완료
                    psRId = getDrawableId("zix_num_done");
                    if (0 != psRId) {
                        keyIcons[rowCount - 1][index].setImageResource(psRId);
                        keyIcons[rowCount - 1][index].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    break;
            }
        }

        // 자판 숨기기 기능이 활성화되어 있으면 [완료/숨기기] 버튼을 보여준다.
        if (hideRowEnabled) {
            // 이전에 visible 중인 hide 키를 삭제하고 layout 변경
            hideKeyRow.removeAllViews();
            // Both rows are emptied first, so repeated measures replace the hide key instead of
            // stacking new ones.
            hideIconRow.removeAllViews();

            // 자판 숨기기 키
            KeyButton hideKey = new KeyButton(context);

            // "숨기기" 키 위치 계산
            Point point = DisplayUtils.getRealDisplaySize(context);
            int realWidth = point.x;
            // Same formula as in measureAndLayout, so the margin below matches the current key
            // width.
            int keyWidth = (realWidth - (keyMarginWidth << 3)) / COLUMN_COUNT;

            // 숨기기 키 사이즈
            int hideButtonWidth = (keyHeight << 2) / 3;
            // The hide key is scaled from keyHeight. For keyHeight 206 it is 206 * 4 / 3 = 274
            // wide and 206 * 86 / 108 = 164 tall.
            int hideButtonHeight = keyHeight * 86 / 108;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(hideButtonWidth, hideButtonHeight);

            // 세로/가로에 따라 오른쪽 여백을 다르게 준다.
            if (portrait) {
                // For a 344-wide key in portrait this is 344 / 3 * 2 / 4 = 114 * 2 / 4 = 57
                // pixels. In landscape it is 344 / 3 = 114.
                layoutParams.rightMargin = keyWidth / COLUMN_COUNT * 2 / 4;
            } else {
                layoutParams.rightMargin = keyWidth / 3;
            }

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            hideKey.setLayoutParams(layoutParams);

            hideKey.setBackgroundResource(getDrawableId("zix_num_hide"));
            hideKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_hide") + getDescriptionSuffix());

            // Pressing the hide key performs a click on the inherited confirm button.
            hideKey.setOnClickListener(new NumberKeypadDoneListener(this));

            hideKeyRow.addView(hideKey);

            // 아이콘 레이어에도 같은 크기의 보이지 않는 뷰를 둔다.
            View nonView = new View(context);
            // An invisible view with the same params occupies the matching spot in the icon
            // layer's hide row.
            nonView.setLayoutParams(layoutParams);

            nonView.setVisibility(INVISIBLE);
            hideIconRow.addView(nonView);
        }
    }

    /**
     * 하단 기능키별 키 설명을 설정한다.
     */
    private void applyFunctionKeyDescriptions() {
        // Only remap, delete, cancel and done get spoken descriptions. ACTION_NONE keys have no
        // case and so get none here.
        String keyDescription;
        String suffix = getDescriptionSuffix();

        for (int i = 0; i < functionKeyActions.length; i++) {
            int index = 0;

            if (0 < i) {
                index = COLUMN_COUNT - 1;
            }

            switch (functionKeyActions[i]) {
                case ACTION_REMAP:
                    // 자판 재배치
                    keyDescription = SymbolSpeech.getStringResource(activity, "zix_funckey_remap");
                    keyButtons[rowCount - 1][index].setContentDescription(keyDescription + suffix);
                    break;

                case ACTION_DELETE:
                    // 백스페이스
                    keyDescription = SymbolSpeech.getStringResource(activity, "zix_funckey_backspace");
                    keyButtons[rowCount - 1][index].setContentDescription(keyDescription + suffix);
                    break;

                case ACTION_CANCEL:
                    // 취소
                    keyDescription = SymbolSpeech.getStringResource(activity, "zix_funckey_cancel");
                    keyButtons[rowCount - 1][index].setContentDescription(keyDescription + suffix);
                    break;

                case ACTION_DONE:
                    // 확인
                    keyDescription = SymbolSpeech.getStringResource(activity, "zix_funckey_confirm");
                    keyButtons[rowCount - 1][index].setContentDescription(keyDescription + suffix);
                    break;
            }
        }
    }

}
