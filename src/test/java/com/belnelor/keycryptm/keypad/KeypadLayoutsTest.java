/*
 * Robolectric tests that open the keypad activity for a text field through IxKeypadManageHelper
 * and check which keypad view class appears. They then drive the keypad with taps and touches and
 * read the text back through the helper's result handling. open stores the field, helper and view
 * in fields that every later helper reads, so open must run first for each keypad. Each typing run
 * rearranges the keys, types, rotates to landscape, types again and closes, then compares the
 * final text.
 */
package com.belnelor.keycryptm.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belnelor.keycryptm.Defines;
import com.belnelor.keycryptm.IxConfigureInputItem;
import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.IxKeypadManageHelper;
import com.belnelor.keycryptm.KeypadTester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every keypad layout KeypadController picks (by input type and shuffle type) opens and types what its keys show. */
@RunWith(RobolectricTestRunner.class)
public class KeypadLayoutsTest {
    /**
     * Set by open and replaced on each call; remap, press, rotate, keys and result all act on the
     * latest keypad.
     */
    private EditText field;
    private IxKeypadManageHelper helper;
    private BaseKeypadView view;

    @Test
    public void qwertyKeypad2() {
        for (int shuffle : new int[] {Defines.SHUFFLE_TYPE_EXTEND, 3}) {
            typeQwerty(shuffle, QwertyKeypad2.class);
        }
    }

    @Test
    public void qwertyKeypad() {
        for (int shuffle : new int[] {Defines.SHUFFLE_TYPE_GAPKEY, Defines.QWERTY_TYPE_GAPKEY_CODE06, Defines.QWERTY_TYPE_GAPKEY_CODE07}) {
            typeQwerty(shuffle, QwertyKeypad.class);
        }
    }

    @Test
    public void qwertyKeypadView() {
        typeQwerty(Defines.SHUFFLE_TYPE_MARGIN, QwertyKeypadView.class);
    }

    @Test
    public void numberKeypadView() {
        typeNumber(Defines.NUMPAD_TYPE_4x3, 0, NumberKeypadView.class, true);
        typeNumber(Defines.NUMPAD_TYPE_4x4_02, 0, NumberKeypadView.class, true);
        // With the hide button turned off, typeNumber is told to expect no hide row, so this run
        // can only close by filling the field.
        typeNumber(Defines.NUMPAD_TYPE_4x3, Defines.FLAG_UI_NO_NUMBER_PAD_HIDEBUTTON, NumberKeypadView.class, false);
    }

    @Test
    public void modeInputView() {
        typeNumber(Defines.NUMPAD_TYPE_4x4_01, 0, ModeInputView.class, true);
        typeNumber(Defines.NUMPAD_TYPE_4x4_03, 0, ModeInputView.class, true);
        // mode 1 shuffles only the digits: the three blank keys stay behind them
        assertTrue(keys(view), keys(view).matches("(\\d@\\S+ ){10}(null@\\S+ ){3}Rearrange keys@\\S+ Delete@\\S+ Hide keypad@\\S+ "));
    }

    @Test
    public void cancelKeyClosesTheKeypad() {
        IxCustomInputActivity keypad = open(Defines.KEYPAD_TYPE_QWERTY, Defines.QWERTY_TYPE_GAPKEY_CODE06, 0, QwertyKeypad.class);
        KeypadTester.tap(keypad, "a", "Cancel");
        // Even though Cancel gives RESULT_CANCELED, the "a" typed before it is still expected
        // back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());
        // the default back-press action (3) keeps what was typed
        assertEquals("a", result(keypad));
    }

    private void typeQwerty(int shuffle, Class<? extends BaseKeypadView> layout) {
        IxCustomInputActivity keypad = open(Defines.KEYPAD_TYPE_QWERTY, shuffle, 0, layout);
        remap(keypad);
        press(keypad, "a");
        // Traced text: press "a" gives "a"; "Capital B" gives "aB"; after a mode change, "!" gives
        // "aB!"; back on letters, "c" and Space give "aB!c "; "x" then Delete leaves "aB!c ", and
        // after rotating, "q" gives "aB!c q".
        KeypadTester.tap(keypad, "Shift off", "Capital B", "Change mode", "Exclamation mark", "Letters", "c", "Space", "x", "Delete");
        rotate(keypad);
        press(keypad, "q");
        // Some layouts have no "Hide keypad" key, so "Done" closes those.
        KeypadTester.tap(keypad, has(keypad, "Hide keypad") ? "Hide keypad" : "Done");
        assertEquals("shuffle " + shuffle, "aB!c q", result(keypad));
    }

    // The field takes 10 digits and the keypad closes when it is full (auto focus move + auto hide).
    private void typeNumber(int shuffle, int uiFlags, Class<? extends BaseKeypadView> layout, boolean hideRow) {
        IxCustomInputActivity keypad = open(Defines.KEYPAD_TYPE_NUMBER, shuffle, uiFlags, layout);
        assertEquals(hideRow, has(keypad, "Hide keypad"));
        remap(keypad);
        KeypadTester.tap(keypad, "1", "2", "3", "4", "5", "6", "7", "8", "0", "Delete");
        rotate(keypad);
        // With a hide row, "12345678" plus "9" is 9 digits and Hide closes the keypad. Without
        // one, the final "0" makes 10 digits, which fills the field and closes it.
        KeypadTester.tap(keypad, "9", hideRow ? "Hide keypad" : "0");
        assertEquals("shuffle " + shuffle, hideRow ? "123456789" : "1234567890", result(keypad));
    }

    private IxCustomInputActivity open(int inputType, int shuffle, int uiFlags, Class<? extends BaseKeypadView> layout) {
        // Reset to portrait on each open because an earlier rotate left the qualifiers on
        // landscape; rotate needs a real change of size.
        RuntimeEnvironment.setQualifiers("port");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        host.setContentView(field);
        IxConfigureInputItem item = new IxConfigureInputItem(field, inputType, shuffle);
        // The 10-character limit is what lets typeNumber close the keypad by filling the field.
        item.setMaxLength(10);
        helper = new IxKeypadManageHelper(host);
        helper.setUiVisibility(uiFlags);
        helper.setAutoFocusMove(true);
        helper.setAutoHidden(true);
        helper.configureInputBox(field, item);
        IxCustomInputActivity keypad = KeypadTester.open(host, field);
        // A null here means the given shuffle picked a different layout class than expected.
        view = KeypadTester.find(keypad.getWindow().getDecorView(), layout, null);
        assertNotNull("shuffle " + shuffle + " opens " + layout.getSimpleName(), view);
        return keypad;
    }

    private String result(IxCustomInputActivity keypad) {
        // Only a keypad that has finished, through a closing key or auto hide, has a result to
        // hand back.
        assertTrue(keypad.isFinishing());
        // The keypad's result code and intent go to the helper the same way an activity result
        // would, and getRealText then reads what the field holds.
        helper.processResults(Defines.PROCESS_REQUEST_CODE, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        return helper.getRealText(field);
    }

    private static boolean has(Activity keypad, String description) {
        return KeypadTester.find(keypad.getWindow().getDecorView(), View.class, description) != null;
    }

    // "Rearrange keys" redraws the shuffle: the keys change places or widths.
    private void remap(IxCustomInputActivity keypad) {
        String before = keys(view);
        KeypadTester.tap(keypad, "Rearrange keys");
        // Fails if rearranging leaves every key's description, margin and width as it was.
        assertNotEquals(before, keys(view));
    }

    private static String keys(View v) {
        // Each KeyButton adds "description@leftMargin/width ", for example "1@0/90 ", in child
        // order. Other views add their children's strings, and a plain view adds nothing. The cast
        // assumes key layout params are margin params.
        if (v instanceof KeyButton) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            return v.getContentDescription() + "@" + params.leftMargin + "/" + params.width + " ";
        }
        StringBuilder keys = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            keys.append(keys(((ViewGroup) v).getChildAt(i)));
        }
        return keys.toString();
    }

    // Presses and releases a key on the touch layer above the keys; no handover art is shipped, so no preview.
    private void press(IxCustomInputActivity keypad, String description) {
        View key = KeypadTester.find(view, View.class, description);
        int[] at = new int[2];
        int[] layer = new int[2];
        // Converts the key's window position into touch-layer coordinates at the key's centre. For
        // example, a key at x 200 with width 80 over a layer at x 20 gives 200 - 20 + 40 = 220.
        key.getLocationInWindow(at);
        view.touchLayout.getLocationInWindow(layer);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.touchLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] - layer[0] + key.getWidth() / 2f, at[1] - layer[1] + key.getHeight() / 2f, 0));
            // After both down and up the overlay must stay empty, which means no key preview was
            // drawn.
            assertEquals(0, view.overlayLayout.getChildCount());
        }
        // Runs the work the touch posted to the main thread before the next step reads the text or
        // the view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Turns the screen: the activity refreshes the keypad for the new size.
    private void rotate(IxCustomInputActivity keypad) {
        int portraitHeight = view.totalHeight;
        RuntimeEnvironment.setQualifiers("+land");
        // The activity is given the landscape configuration directly; idling then runs the refresh
        // it posts, and the height must change.
        keypad.onConfigurationChanged(keypad.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(portraitHeight, view.totalHeight);
    }
}
