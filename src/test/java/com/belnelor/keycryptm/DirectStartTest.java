/*
 * Launches IxCustomInputActivity straight from an Intent built with its static setters, taps keys
 * through KeypadTester, then decodes and decrypts the result extras to check the typed text. One
 * test also sends a second Intent to a running keypad, then starts a fresh one without an input
 * type.
 */
package com.belnelor.keycryptm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belnelor.ixSmart.crypto.codec.Base64Codec;
import com.belnelor.truemessage.CryptoBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** IxCustomInputActivity started by a host with its static option setters, without IxKeypadManageHelper. */
@RunWith(RobolectricTestRunner.class)
public class DirectStartTest {

    private static IxCustomInputActivity start(int checkRule, boolean number) {
        return KeypadTester.start(options(checkRule, number));
    }

    /**
     * Every session gets a 4-character limit and the progress option turned on; only the check
     * rule and the number or QWERTY type vary.
     */
    private static Intent options(int checkRule, boolean number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IxCustomInputActivity.class);
        if (number) {
            IxCustomInputActivity.setTypeInputNumber(intent);
        } else {
            IxCustomInputActivity.setTypeInputQwerty(intent);
        }
        IxCustomInputActivity.setLengthOfInput(intent, 4);
        IxCustomInputActivity.setInputCheckPolicy(intent, RuntimeEnvironment.getApplication(), checkRule);
        IxCustomInputActivity.setEnableProgress(intent, true);
        return intent;
    }

    /**
     * Clicking the form's done view finishes the keypad, and the result is then read from its
     * shadow.
     */
    private static String typed(IxCustomInputActivity keypad) {
        keypad.findViewById(R.id.zix_done).performClick();
        return result(keypad);
    }

    private static String result(IxCustomInputActivity keypad) {
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        Intent data = shadowOf(keypad).getResultIntent();
        // ins_data holds the ciphertext in Base64, and ins_num has to equal its decoded byte
        // count; ins_key decrypts it back to plain text.
        byte[] encrypted = Base64Codec.decode(data.getStringExtra("ins_data"));
        assertEquals(encrypted.length, data.getIntExtra("ins_num", -1));
        return CryptoBuffer.getPlainText(encrypted, Base64Codec.decode(data.getStringExtra("ins_key")));
    }

    @Test
    public void doneReturnsTheTypedDigitsEncrypted() {
        IxCustomInputActivity keypad = start(Defines.CHECKRULE_NONE, true);
        // Delete removes the 6, the 4 fills the fourth place and the 7 finds no room, so "1984"
        // remains.
        KeypadTester.tap(keypad, "1", "9", "8", "6", "Delete", "4", "7");
        assertEquals("1984", typed(keypad));
    }

    @Test
    public void checkRuleRejectsALetterAndCancelReturnsNothing() {
        IxCustomInputActivity keypad = start(Defines.CHECKRULE_ALLOW_NUMBER, false);
        // Under the numbers-only rule the two letters are refused and only the digits are kept,
        // giving "12".
        KeypadTester.tap(keypad, "a", "1", "Shift off", "Capital Q", "2");
        assertEquals("12", typed(keypad));

        keypad = start(Defines.CHECKRULE_NONE, true);
        KeypadTester.tap(keypad, "5");
        keypad.findViewById(R.id.zix_cancel).performClick();
        // Cancel finishes with RESULT_CANCELED and no result Intent at all.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());
        assertNull(shadowOf(keypad).getResultIntent());
    }

    @Test
    public void keypadDoneAndLaterLaunchesReadTheirOwnOptions() {
        // Built and set up directly, so that the same running activity can then be handed a new
        // Intent.
        ActivityController<IxCustomInputActivity> first = Robolectric.buildActivity(IxCustomInputActivity.class, options(Defines.CHECKRULE_NONE, true)).setup();
        IxCustomInputActivity keypad = first.get();
        KeypadTester.awaitReady(keypad);
        Intent again = options(Defines.CHECKRULE_NONE, true);
        IxCustomInputActivity.setMixedInput(again, "0-0");
        // The new Intent carries a mixed-input pattern; the "1-2" result below shows that the
        // running keypad applies it.
        first.newIntent(again);
        // The keypad's own hide/done key returns the input as the form's done does
        KeypadTester.tap(keypad, "1", "2", "Hide keypad");
        assertEquals("1-2", result(keypad));
        first.destroy();

        // A later launch without the input type reads its own options, not the last session's
        Intent later = new Intent(RuntimeEnvironment.getApplication(), IxCustomInputActivity.class);
        IxCustomInputActivity.setLengthOfInput(later, 2);
        IxCustomInputActivity.setEnableProgress(later, true);
        keypad = KeypadTester.start(later);
        // The 2-character limit keeps "xy" and drops "z", and no dash from the earlier session's
        // pattern appears.
        KeypadTester.tap(keypad, "x", "y", "z");
        assertEquals("xy", typed(keypad));
    }
}
