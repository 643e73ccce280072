/*
 * Builds the 4x4 number keypad from two grids of the same shape laid over each other, key buttons
 * below and image icons above, so icon k sits over button k. measureAndLayout sizes both grids
 * from the display width and deals digits to the first 13 cells. A tap looks up the tapped cell's
 * digit and sends it either to the hosting input activity or to the controller.
 */
package com.belnelor.keycryptm.keypad;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.crypto.KeypadController;
import com.belnelor.keycryptm.crypto.SecureKeyManager;
import com.belnelor.keycryptm.ui.DisplayUtils;
import com.belnelor.keycryptm.ui.SymbolSpeech;

/**
 * 4×4 숫자 자판 (NUMPAD_TYPE_4x4_01: mode 0, NUMPAD_TYPE_4x4_03: mode 1).
 * 앞의 13칸에 숫자 10개와 빈 키 3개를 두고, 마지막 세 칸은 재배치, 삭제, 완료/숨기기 키이다.
 * mode 0은 빈 키도 숫자와 함께 섞고, mode 1은 숫자만 섞어 빈 키를 뒤에 모은다.
 */
public final class ModeInputView extends BaseKeypadView implements View.OnClickListener {

    private final int ROW_COUNT = 4;
    private final int COLUMN_COUNT = 4;
    private final int DIGIT_COUNT = 10;
    private final int CELL_COUNT = 13;

    private int mode;
    private KeypadController inputListener;
    private SymbolSpeech textResolver;

    private LinearLayout buttonContainer;
    private LinearLayout iconContainer;
    /**
     * Indices 0 to 12 are digit or blank cells in row-major order; 13, 14 and 15 are the remap,
     * delete and hide keys in the last row.
     */
    private KeyButton[] keyButtons = new KeyButton[ROW_COUNT * COLUMN_COUNT];
    private ImageView[] keyIcons = new ImageView[ROW_COUNT * COLUMN_COUNT];

    // 각 칸의 숫자 (DIGIT_COUNT 이상이면 빈 키)
    private int[] cellValues = new int[CELL_COUNT];

    public ModeInputView(Activity act, KeypadController listener, int mode, String prefix) {
        super(act);
        activity = act;
        this.mode = mode;
        inputListener = listener;
        applyTag(prefix);
        textResolver = new SymbolSpeech(activity);

        buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        iconContainer = new LinearLayout(context);
        iconContainer.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < ROW_COUNT; i++) {
            LinearLayout buttonRow = new LinearLayout(context);
            LinearLayout iconRow = new LinearLayout(context);
            for (int j = 0; j < COLUMN_COUNT; j++) {
                int k = i * COLUMN_COUNT + j;
                keyButtons[k] = new KeyButton(context);
                keyButtons[k].setBackgroundResource(getDrawableId("zix_num_btn_press"));
                keyButtons[k].setOnClickListener(this);
                // Zero widths with equal weights split each row into four equal columns, and the
                // rows split the height the same way, which keeps the button grid and the icon
                // grid aligned.
                buttonRow.addView(keyButtons[k], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
                keyIcons[k] = new ImageView(context);
                keyIcons[k].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconRow.addView(keyIcons[k], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            }
            buttonContainer.addView(buttonRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            iconContainer.addView(iconRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        }

        String suffix = getDescriptionSuffix();
        // Published through the base-class fields; measureAndLayout touches only cells 0 to 12, so
        // the icons set here for these keys stay in place.
        remapKey = keyButtons[CELL_COUNT];
        remapKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_remap") + suffix);
        keyIcons[CELL_COUNT].setImageResource(getDrawableId("zix_num_re"));
        deleteKey = keyButtons[CELL_COUNT + 1];
        deleteKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_backspace") + suffix);
        keyIcons[CELL_COUNT + 1].setImageResource(getDrawableId("zix_num_del"));
        // 완료/숨기기 키 (BaseKeypadView의 확인 기능을 그대로 호출)
        KeyButton hideKey = keyButtons[CELL_COUNT + 2];
        // The hide key shows its image as the button background, and keyIcons[15] is left empty.
        hideKey.setBackgroundResource(getDrawableId("zix_num_hide"));
        hideKey.setContentDescription(SymbolSpeech.getStringResource(activity, "zix_funckey_hide") + suffix);
        hideKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // confirmButton is a base-class field that this class never sets, so it has to be
                // assigned before this key is tapped, or the click throws NullPointerException.
                confirmButton.performClick();
            }
        });

        RelativeLayout keypadLayout = new RelativeLayout(context);
        keypadLayout.addView(buttonContainer);
        keypadLayout.addView(iconContainer);
        addView(keypadLayout);
    }

    @Override
    public void measureAndLayout() {
        Point point = DisplayUtils.getRealDisplaySize(context);
        int keyWidth = point.x / COLUMN_COUNT;
        if (Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation) {
            // Each row is 3/5 of a key width; for a 1080-pixel-wide display the key width is 270,
            // 270 * 3 / 5 = 162, and 4 rows give 648.
            totalHeight = keyWidth * 3 / 5 * ROW_COUNT;
        } else {
            // Landscape rows are flatter: with the same key width of 270, 270 * 2 / 7 = 77 after
            // truncation, so the height is 308.
            totalHeight = keyWidth * 2 / 7 * ROW_COUNT;
        }
        buttonContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, totalHeight));
        iconContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, totalHeight));

        // Mode 0 shuffles all 13 cell values, so the blank values 10 to 12 can land on any cell;
        // mode 1 shuffles only 0 to 9 and leaves cells 10 to 12 to the fallback below.
        int[] order = SecureKeyManager.shuffledIndices(0 == mode ? CELL_COUNT : DIGIT_COUNT);
        String suffix = getDescriptionSuffix();
        for (int k = 0; k < CELL_COUNT; k++) {
            // Cells beyond the shuffled order keep their own index, which in mode 1 is at least 10
            // and so marks them blank.
            cellValues[k] = k < order.length ? order[k] : k;
            boolean digit = cellValues[k] < DIGIT_COUNT;
            // Blank cells are disabled, get no icon (resource 0) and no spoken description.
            keyButtons[k].setEnabled(digit);
            keyIcons[k].setImageResource(digit ? getDrawableId("zix_num_" + cellValues[k]) : 0);
            keyButtons[k].setContentDescription(digit
                    ? textResolver.describeCharacter(activity, String.valueOf(cellValues[k])) + suffix : null);
        }
    }

    @Override
    public void refresh() {
        // A refresh therefore also reshuffles the digits.
        measureAndLayout();
    }

    public void onClick(View v) {
        for (int k = 0; k < CELL_COUNT; k++) {
            // Blank cells are skipped by the value check as well as by being disabled. Only cells
            // 0 to 12 are compared, so taps on the remap and delete keys, which share this
            // listener, send nothing from here.
            if (keyButtons[k] == v && cellValues[k] < DIGIT_COUNT) {
                // Inside the keypad's own input activity the digit goes to setInputText; anywhere
                // else it goes to the controller's onInput.
                if (activity instanceof IxCustomInputActivity) {
                    ((IxCustomInputActivity) activity).setInputText(String.valueOf(cellValues[k]));
                } else {
                    inputListener.onInput(String.valueOf(cellValues[k]));
                }
            }
        }
    }
}
