/*
 * Constants passed between callers and the keypad code: keypad kinds, shuffle modes, view modes,
 * input-rule and policy bits, UI flags and result codes. Many are single bits meant to be ORed
 * into one int and tested with a mask, as IxCustomInputActivity does with getUiVisibility() &
 * FLAG_UI_LIGHT_STATUS_BAR.
 */
package com.belnelor.keycryptm;

public class Defines {
    public final static String TAG_PRODUCT = "KeyCryptM";
    public final static String CHAR_MASK = "*";

    /**
     * Stored in the "o_type_of_input" extra; readOptions falls back to KEYPAD_TYPE_QWERTY when
     * that extra is absent.
     */
    public final static int KEYPAD_TYPE_QWERTY = 0x0000;
    public final static int KEYPAD_TYPE_NUMBER = 0x0001;

    /**
     * SHUFFLE_TYPE_EXTEND is the default for both configure-item classes and for readOptions.
     */
    public final static int SHUFFLE_TYPE_EXTEND = 0x00;
    public final static int SHUFFLE_TYPE_GAPKEY = 0x01;
    public final static int SHUFFLE_TYPE_MARGIN = 0x02;

    public final static int QWERTY_TYPE_GAPKEY_CODE06 = 0x06;
    public final static int QWERTY_TYPE_GAPKEY_CODE07 = 0x07;

    /**
     * IxCustomInputActivity.setShuffleType replaces any value above this with SHUFFLE_TYPE_EXTEND;
     * 15 itself is kept.
     */
    public final static int MAX_QWERTYPAD_TYPE = 15;

    public final static int NUMPAD_TYPE_4x3 = 0x00;
    public final static int NUMPAD_TYPE_4x4_01 = 0x01;
    public final static int NUMPAD_TYPE_4x4_02 = 0x02;
    public final static int NUMPAD_TYPE_4x4_03 = 0x03;

    /**
     * IxCustomInputActivity.setKeypadViewMode ignores modes above VIEWMODE_KEYPAD. In keypad mode
     * onCreate forwards layout touches to the keypad target and hides the edit view.
     */
    public final static int VIEWMODE_INPUTACTIVITY = 0;
    public final static int VIEWMODE_KEYPAD = 1;

    public final static int CHECKRULE_NONE = 0;
    /**
     * The three ALLOW bits combine to CHECKRULE_ALLOW_ALL = 0x07. The policy and CHECK_ bits below
     * use higher, distinct bits, so any of them can share one int without overlap.
     */
    public final static int CHECKRULE_ALLOW_NUMBER = 0x01;
    public final static int CHECKRULE_ALLOW_ALPHABET = 0x02;
    public final static int CHECKRULE_ALLOW_SPECIAL = 0x04;
    public final static int CHECKRULE_ALLOW_ALL = CHECKRULE_ALLOW_NUMBER | CHECKRULE_ALLOW_ALPHABET | CHECKRULE_ALLOW_SPECIAL;
    public final static int CHECK_POLICY_DUPLICATED_2CHAR = 0x0008;
    public final static int CHECK_POLICY_DUPLICATED_3CHAR = 0x0010;
    public final static int CHECK_POLICY_CONTINUOUS_3CHARS = 0x0020;
    public final static int CHECK_POLICY_CONTINUOUS_4CHARS = 0x0040;
    public final static int CHECK_HAS_NUMBER = 0x0080;
    public final static int CHECK_HAS_ALPHABET = 0x0100;
    public final static int CHECK_HAS_ALPHABET_LOW = 0x0200;
    public final static int CHECK_HAS_ALPHABET_UPPER = 0x0400;
    public final static int CHECK_HAS_SPECIAL = 0x0800;
    public final static int CHECK_POLICY_DUPLICATED_6CHAR = 0x1000;
    public final static int CHECK_POLICY_CONTINUOUS_6CHARS = 0x2000;
    
    public final static int PROCESS_REQUEST_CODE  = 0x8081;

    /**
     * ORed together into "o_ui_visibility". onCreate tests FLAG_UI_NO_INDICATOR to go fullscreen,
     * and tests FLAG_UI_LIGHT_STATUS_BAR on Android M and later.
     */
    public final static int FLAG_UI_NO_INDICATOR = 0x01;
    public final static int FLAG_UI_NO_NUMBER_PAD_HIDEBUTTON = 0x02;
    public final static int FLAG_INHERIT_UI_VISIBILITY = 0x04;
    public final static int FLAG_USE_INPUT_ACTIVITY = 0x10;
    public final static int FLAG_USE_MIN_LENS_ALERT = 0x20;
    public final static int FLAG_UI_LIGHT_STATUS_BAR = 0x40;

    public final static int RATE_DEFAULT_HEIGHT_MAX = 60;

    public final static String DEFAULT_KEYPAD_BG_COLOR = "#FFADB2B9";

    /**
     * These are sequential codes, not bits, so compare them with == instead of masking.
     */
    public static final int FLAG_RESULT_CANCEL = 0x02;
    public static final int FLAG_RESULT_NONE = 0x03;
    public static final int FLAG_RESULT_OK = 0x04;
    public static final int FLAG_DONE_BUTTON = 0x05;

}
