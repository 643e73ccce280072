/*
 * Checks what IxKeypadManageHelper returns for text typed on ExampleHostActivity's fields. That
 * covers results encrypted by a crypto plugin or a server key, the real text, and repacking for
 * another server key. It also covers the input-activity form with its title, hint and
 * minimum-length alert, and mixed patterns with custom key descriptions. Each test configures the
 * fields, types through the keypad activity with KeypadTester, delivers the result to the host,
 * and only then reads the helper. open undoes server-key encryption so the tests can compare plain
 * text.
 */
package com.belnelor.keycryptm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelor.ixSmart.crypto.SymmetricCipher;
import com.belnelor.ixSmart.cryptolite.digest.PBKDF2;
import com.belnelor.ixSmart.cryptolite.digest.SHA256Digest;
import com.belnelor.ixSmart.util.HexUtils;
import com.belnelor.keycryptm.keypad.ConfirmDialog;
import com.belnelor.keycryptm.plugins.IxCryptoPlugin;
import com.belnelor.truemessage.CryptoBuffer;
import com.belnelor.truemessage.InvaildServerKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** What IxKeypadManageHelper does with the typed text: crypto plugin, server key, input activity, mixed pattern. */
@RunWith(RobolectricTestRunner.class)
public class ResultOptionsTest {

    private static ExampleHostActivity host() {
        return Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
    }

    /**
     * Callers end the keys with Hide keypad so the keypad has a result to deliver.
     */
    private static void type(ExampleHostActivity host, EditText field, String... keys) {
        IxCustomInputActivity keypad = KeypadTester.open(host, field);
        KeypadTester.tap(keypad, keys);
        KeypadTester.deliver(host, keypad);
    }

    private static IxConfigureInputItem field(ExampleHostActivity host, int id, int maxLength) {
        IxConfigureInputItem item = new IxConfigureInputItem(host, id, Defines.KEYPAD_TYPE_QWERTY);
        item.setMaxLength(maxLength);
        return item;
    }

    /**
     * Decrypts with CryptoBuffer under the SHA-256 digest of the server key's bytes, the hex
     * string being turned into bytes first.
     */
    private static String open(byte[] cipher, String serverKey) {
        return CryptoBuffer.getPlainText(cipher, SHA256Digest.encode(HexUtils.toByteArray(serverKey)));
    }

    @Test
    public void cryptoPluginEncryptsResults() throws Exception {
        ExampleHostActivity host = host();
        host.helper = new IxKeypadManageHelper(host);
        host.helper.setCryptoPlugin(2048);
        host.helper.configureInputBoxs(new IxConfigureInputItem[] {field(host, ExampleHostActivity.PASSWORD_ID, 16), field(host, ExampleHostActivity.PIN_ID, 4)});
        type(host, host.password, "a", "Shift off", "Capital B", "3", "Hide keypad");

        IxResultItem[] items = host.helper.getInputResults();
        // Results follow the configured order; the pin was never typed in, so its slot is null.
        assertNull(items[1]);
        // Rebuilds the 16-byte SEED key from the result's master key with PBKDF2 at 1024 rounds,
        // then decrypts the hex encData back to the typed aB3.
        byte[] key = PBKDF2.deriveKey(items[0].getMasterKey(), new byte[20], 1024, 16);
        byte[] plain = SymmetricCipher.getInstance("SEED").decrypt(HexUtils.toByteArray(items[0].getEncData()), key);
        assertEquals("aB3", new String(plain));

        // A plugin swapped in after typing: the result comes from encrypt(byte[]) on the typed
        // bytes, and getInputResults uses the new plugin on its next call.
        host.helper.setCryptoPlugin(new IxCryptoPlugin() {
            public String encrypt(String pwd) {
                return null;
            }

            public String encrypt(byte[] pwd) {
                return "<" + new String(pwd) + ">";
            }
        });
        assertEquals("<aB3>", host.helper.getInputResults()[0].getEncData());

        // A plugin chosen after the fields are configured
        host.helper = new IxKeypadManageHelper(host);
        host.helper.configureInputBoxs(new IxConfigureInputItem[] {field(host, ExampleHostActivity.PASSWORD_ID, 16)});
        host.helper.setCryptoPlugin(2048);
        assertNull(host.helper.getInputResults()[0]);
    }

    @Test
    public void typedClassesCheckedForAStartedBox() {
        ExampleHostActivity host = host();
        IxConfigureInputItem item = field(host, ExampleHostActivity.PASSWORD_ID, 8);
        item.setInputPolicy(Defines.CHECKRULE_ALLOW_ALL | Defines.CHECK_HAS_NUMBER | Defines.CHECK_HAS_ALPHABET_LOW);
        host.helper = new IxKeypadManageHelper(host);
        // Starts the keypad activity at once, with no tap, so its intent is read from the host's
        // shadow and no debounce wait is needed.
        host.helper.configureInputBoxAndStart(host.password, item);
        IxCustomInputActivity keypad = KeypadTester.start(shadowOf(host).getNextStartedActivityForResult().intent);
        KeypadTester.tap(keypad, "a", "1", "Hide keypad");
        KeypadTester.deliver(host, keypad);
        assertEquals("a1", host.helper.getRealText(host.password));
        // True because a lowercase letter and a digit were typed, the two classes the policy asks
        // for.
        assertTrue(host.helper.checkInputTypePolicy(host.password));
    }

    @Test
    public void serverKeyEncryptsAndRepacks() throws Exception {
        ExampleHostActivity host = host();
        try {
            // Uses the host's own helper; an invalid key string throws InvaildServerKeyException.
            host.helper.setServerKey("not a server key");
            fail();
        } catch (InvaildServerKeyException expected) {
        }
        // 32 hex digits, 16 bytes.
        String serverKey = "00112233445566778899AABBCCDDEEFF";
        host.helper.setServerKey(serverKey);
        type(host, host.password, "a", "b", "1", "Hide keypad");
        IxResultItem typed = host.helper.getInputResults()[0];
        assertEquals("ab1", open(HexUtils.toByteArray(typed.getEncData()), serverKey));
        assertEquals("ab1", host.helper.getRealText(host.password));

        // 48 hex digits, a key of a different length from the one in use.
        String other = "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF";
        // Re-encrypts one field's text for the given key; the untyped pin gives null, and the
        // all-fields version keeps that null in its slot.
        IxResultItem one = host.helper.repackResultWithServerKey(host.password, other);
        assertEquals("ab1", open(HexUtils.toByteArray(one.getEncData()), other));
        assertNull(host.helper.repackResultWithServerKey(host.pin, other));
        IxResultItem[] all = host.helper.repackResultsWithServerKey(other);
        assertEquals("ab1", open(HexUtils.toByteArray(all[0].getEncData()), other));
        assertNull(all[1]);
    }

    @Test
    public void inputActivityShowsTitleHintAndMinimumAlert() {
        ExampleHostActivity host = host();
        // Built from the field view itself; the last two arguments are the title and hint that the
        // input activity shows.
        IxConfigureInputItemW item = new IxConfigureInputItemW(host.password, Defines.KEYPAD_TYPE_QWERTY, 0, "Password", "4 to 8 letters");
        item.setMinLength(3);
        item.setMaxLength(8);
        host.helper = new IxKeypadManageHelper(host);
        host.helper.setUiVisibility(Defines.FLAG_USE_INPUT_ACTIVITY | Defines.FLAG_USE_MIN_LENS_ALERT);
        host.helper.configureInputBoxs(new IxConfigureInputItem[] {item});

        IxCustomInputActivity keypad = KeypadTester.open(host, host.password);
        assertEquals("Password", ((TextView) keypad.findViewById(R.id.zix_title)).getText().toString());
        EditText edit = keypad.findViewById(R.id.zix_edit);
        assertEquals("4 to 8 letters", edit.getHint().toString());
        View done = keypad.findViewById(R.id.zix_done);
        assertFalse(done.isEnabled());
        ViewGroup form = keypad.findViewById(R.id.zix_edit_view);
        // Touches the last child of the form with ACTION_DOWN at (1,1); with nothing typed this
        // shows a ConfirmDialog asking for 3 characters, the minimum set above.
        View shadow = form.getChildAt(form.getChildCount() - 1);
        shadow.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof ConfirmDialog && alert.isShowing());
        ViewGroup content = alert.findViewById(android.R.id.content);
        assertEquals("Enter at least 3 characters.", ((TextView) content.getChildAt(0)).getText().toString());

        KeypadTester.tap(keypad, "a", "b");
        // Done stays disabled until the text reaches the minimum of 3.
        assertFalse(done.isEnabled());
        KeypadTester.tap(keypad, "c");
        assertTrue(done.isEnabled());
        done.performClick();
        KeypadTester.deliver(host, keypad);
        assertEquals("abc", host.helper.getRealText(host.password));
    }

    @Test
    public void mixedPatternAndCustomAccessibility() {
        ExampleHostActivity host = host();
        IxConfigureInputItem pin = new IxConfigureInputItem(host, ExampleHostActivity.PIN_ID, Defines.KEYPAD_TYPE_NUMBER);
        pin.setMaxLength(5);
        // Typing 1, 2, 3, 4 shows **-34: the two a positions show *, the - is put in by itself,
        // and the 0 positions show their digits; the real text keeps both, 12-34, five characters.
        pin.setMixedPattern("aa-00");
        host.helper = new IxKeypadManageHelper(host);
        String[][] labels = new String[5][10];
        String[][] hints = new String[5][10];
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 10; c++) {
                labels[r][c] = "label " + r + c;
                hints[r][c] = "hint " + r + c;
            }
        }
        // Five rows by ten keys of descriptions; the QWERTY keys take them, while the pin's number
        // keys are still found by their digits.
        host.helper.setCustomAccessibility(labels, hints);
        host.helper.configureInputBoxs(new IxConfigureInputItem[] {pin, field(host, ExampleHostActivity.PASSWORD_ID, 8)});
        IxCustomInputActivity keypad = KeypadTester.open(host, host.pin);
        KeypadTester.tap(keypad, "1", "2", "3", "4");
        assertEquals("**-34", host.pin.getText().toString());
        KeypadTester.tap(keypad, "Hide keypad");
        KeypadTester.deliver(host, keypad);
        assertEquals("12-34", host.helper.getRealText(host.pin));

        keypad = KeypadTester.open(host, host.password);
        // label 20 and label 21 type a and s; after Shift off, the key at row 2, column 2 is found
        // as hint 22 and types D, giving asD.
        KeypadTester.tap(keypad, "label 20", "label 21", "Shift off", "hint 22", "Hide keypad");
        KeypadTester.deliver(host, keypad);
        assertEquals("asD", host.helper.getRealText(host.password));

        // A pattern that ends in a separator: the key after it is typed past the pattern
        pin.setMixedPattern("0-");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // A touch-down on the field also starts the keypad, as a click does in open.
        host.pin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        keypad = KeypadTester.start(shadowOf(host).getNextStartedActivityForResult().intent);
        KeypadTester.tap(keypad, "5", "6", "Hide keypad");
        KeypadTester.deliver(host, keypad);
        assertEquals("5-6", host.helper.getRealText(host.pin));
    }
}
