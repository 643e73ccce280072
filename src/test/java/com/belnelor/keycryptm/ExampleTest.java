/*
 * Drives ExampleHostActivity end to end: it opens the keypad activity for each field, taps keys by
 * label, hands the result back to the host and reads the plain text through the helper.
 */
package com.belnelor.keycryptm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's example: type a password and a PIN on the secure keypads and read them back. */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    @Test
    public void typeAndReadBack() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();

        IxCustomInputActivity keypad = KeypadTester.open(host, host.password);
        TypedValue translucent = new TypedValue();
        // The keypad's theme has to resolve windowIsTranslucent to a non-zero value.
        assertTrue(keypad.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true) && translucent.data != 0);
        // The "x" is deleted, shift gives the capital B, the mode key brings up the symbol keys
        // for "!", and hide ends the session, leaving "aB3!".
        KeypadTester.tap(keypad, "a", "x", "Delete", "Shift off", "Capital B", "3", "Change mode", "Exclamation mark", "Hide keypad");
        // Hide finishes the keypad activity right away.
        assertTrue(keypad.isFinishing());
        KeypadTester.deliver(host, keypad);

        keypad = KeypadTester.open(host, host.pin);
        KeypadTester.tap(keypad, "2", "5", "8", "0", "Hide keypad");
        KeypadTester.deliver(host, keypad);

        System.out.println(host.output.getText());
        assertEquals("aB3!", host.helper.getRealText(host.password));
        assertEquals("2580", host.helper.getRealText(host.pin));
        // Results are kept in configuration order, so index 1 is the PIN field.
        assertSame(host.helper.getInputResults()[1], host.helper.getInputResult(ExampleHostActivity.PIN_ID));
    }

    @Test
    public void doneOnAnEmptyFieldLeavesItEmpty() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();

        IxCustomInputActivity keypad = KeypadTester.open(host, host.password);
        KeypadTester.tap(keypad, "Hide keypad");
        KeypadTester.deliver(host, keypad);

        // Hiding an untouched field stores no result and no text.
        assertNull(host.helper.getInputResult(ExampleHostActivity.PASSWORD_ID));
        assertNull(host.helper.getRealText(host.password));
    }
}
