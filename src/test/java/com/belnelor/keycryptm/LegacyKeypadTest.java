/*
 * Exercises the older keypad views. The Host subclass of IxAbstractKeypadActivity puts a QWERTY or
 * number view into its keypad layout when a configured field is clicked or focused, and shrinks
 * the scroll view so that both fill the screen. It removes the view for other fields or on the
 * back key. Tests press keys by view id or row position and check what the field shows, including
 * masking and length limits; one test sets SeedConverter as the views' listener and decrypts the
 * buffer that each key press hands it.
 */
package com.belnelor.keycryptm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belnelor.ixSmart.crypto.SymmetricCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** The older keypad part: IxAbstractKeypadActivity with its QWERTY and number views, and the views with a caller's ByteConverter. */
@RunWith(RobolectricTestRunner.class)
public class LegacyKeypadTest {

    /** A host as the older part expects it: fields in a scroll view, the keypad layout below. */
    public static class Host extends IxAbstractKeypadActivity {
        EditText password, pin, other;
        LinearLayout keypad;
        /**
         * Its height is set while a keypad shows and goes back to WRAP_CONTENT when none does.
         */
        ScrollView scroll;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout fields = new LinearLayout(this);
            fields.setOrientation(LinearLayout.VERTICAL);
            password = new EditText(this);
            pin = new EditText(this);
            other = new EditText(this);
            fields.addView(password);
            fields.addView(pin);
            fields.addView(other);
            scroll = new ScrollView(this);
            scroll.addView(fields);
            keypad = new LinearLayout(this);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(scroll);
            root.addView(keypad);
            setContentView(root);
            // Tells the base class where to put keypad views; the two configEditBox calls pick the
            // view and maximum length per field, and other stays unconfigured so focusing it hides
            // the keypad.
            setKeypadLayout(keypad);
            configEditBox(password, KEY_VIEW_QWERTY, 8);
            configEditBox(pin, KEY_VIEW_NUMBER, 4);
        }
    }

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /** A caller's converter: each key SEED-encrypted into one block; keeps the last buffer handed back. */
    private static class SeedConverter implements ByteConverter {
        byte[] buffer;

        /**
         * Called per key with that key's text; a single character comes back as one 16-byte block,
         * as the buffer lengths asserted below show.
         */
        public byte[] parseBytes(String text) {
            return SymmetricCipher.getInstance("SEED").encrypt(text.getBytes(StandardCharsets.UTF_8), KEY);
        }

        /**
         * Receives the whole buffer after each change, so buffer matches the keys kept so far: 48
         * bytes after three keys, 32 after a delete.
         */
        public void setBytes(byte[] bytes) {
            buffer = bytes;
        }

        /**
         * Decrypts the i-th 16-byte block, so block(2) reads bytes 32 to 47.
         */
        String block(int i) {
            byte[] plain = SymmetricCipher.getInstance("SEED").decrypt(Arrays.copyOfRange(buffer, i * 16, i * 16 + 16), KEY);
            return new String(plain, StandardCharsets.UTF_8);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Letter and symbol keys type on release of the touch. */
    private static void press(View key, EditText field, String shown) {
        // Sends ACTION_UP alone, with no ACTION_DOWN before it, then checks the field's text right
        // away.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(shown, field.getText().toString());
    }

    private static void click(View key, EditText field, String shown) {
        key.performClick();
        assertEquals(shown, field.getText().toString());
    }

    /** The number keys in their rows: 1-9, then remap, 0, delete; key i shows the digit digitMap[i]. */
    private static View numKey(IxKeypadNumView view, int digit) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        int i = digit;
        if (digit < 10) {
            // Finds the position i whose digit is the wanted one; 10 and 11 are already positions.
            for (i = 0; view.digitMap[i] != digit; i++) {
            }
        }
        // Positions 1 to 9 fill rows 0 to 2, three to a row, so position 5 is row 1, column 1; row
        // 3 holds positions 10, 0 and 11 in columns 0, 1 and 2.
        return ((ViewGroup) rows.getChildAt(i == 0 || i > 9 ? 3 : (i - 1) / 3)).getChildAt(i == 10 ? 0 : i == 0 ? 1 : i == 11 ? 2 : (i - 1) % 3);
    }

    /** The number keypad's square keys take 4/3 of the width: the screen is tall enough to fit them below the action bar. */
    @Test
    @Config(qualifiers = "h540dp")
    public void qwertyAndNumberKeypadsInTheHostActivity() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        host.password.performClick();
        idle();
        IxKeypadQwertyView qwerty = (IxKeypadQwertyView) host.keypad.getChildAt(0);
        // The scroll view is shrunk so that it and the keypad together take the whole content
        // height.
        assertEquals(host.findViewById(android.R.id.content).getHeight(), host.scroll.getLayoutParams().height + qwerty.getKeyViewHeight());
        EditText field = host.password;
        press(qwerty.findViewById(220), field, "a");
        // After a second with no new key, the last character shown is masked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("•", field.getText().toString());
        // After 101, key 233 types the capital B.
        click(qwerty.findViewById(101), field, "•");
        press(qwerty.findViewById(233), field, "•B");
        ViewGroup bottomRow = qwerty.findViewById(100);
        // Child 1 of the bottom row switches to symbols, where ids 200 and 210 type ! and `; the
        // same id types by mode, so 210 gives q again further down.
        click(bottomRow.getChildAt(1), field, "•B");
        press(qwerty.findViewById(200), field, "••!");
        press(qwerty.findViewById(210), field, "•••`");
        click(bottomRow.getChildAt(1), field, "•••`");
        click(bottomRow.getChildAt(2), field, "•••• ");
        click(qwerty.findViewById(102), field, "••••");
        click(bottomRow.getChildAt(0), field, "••••");
        press(qwerty.findViewById(202), field, "••••3");
        press(qwerty.findViewById(210), field, "•••••q");
        press(qwerty.findViewById(211), field, "••••••w");
        press(qwerty.findViewById(212), field, "•••••••e");
        // Eight characters are already in the field, the maximum set for password, so this key
        // adds nothing.
        press(qwerty.findViewById(213), field, "•••••••e");

        host.pin.requestFocus();
        idle();
        assertEquals(1, host.keypad.getChildCount());
        IxKeypadNumView number = (IxKeypadNumView) host.keypad.getChildAt(0);
        assertEquals(host.findViewById(android.R.id.content).getHeight(), host.scroll.getLayoutParams().height + number.getKeyViewHeight());
        field = host.pin;
        // A digit shows until the next key, which masks it at once: •5.
        click(numKey(number, 2), field, "2");
        click(numKey(number, 5), field, "•5");
        click(numKey(number, 11), field, "•");
        int[] before = number.digitMap.clone();
        // Key 10 shuffles digitMap without typing. Sorting the copy shows it is still a
        // permutation of 0 to 9, and numKey follows the new map, so the button found for 8 is
        // labelled 8.
        click(numKey(number, 10), field, "•");
        int[] after = number.digitMap.clone();
        Arrays.sort(after);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, after);
        assertEquals("8", ((Button) numKey(number, 8)).getText().toString());
        click(numKey(number, 8), field, "•8");
        click(numKey(number, 0), field, "••0");
        click(numKey(number, 9), field, "•••9");
        click(numKey(number, 1), field, "•••9");

        // Held delete repeats until the key is let go
        numKey(number, 11).performLongClick();
        // The long click starts repeated deletes posted to the view's handler; ten tasks are
        // enough to clear the four characters.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("", field.getText().toString());
        numKey(number, 11).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Releasing the key leaves no pending message with what 0, so the repeat has stopped.
        assertFalse(number.handler.hasMessages(0));

        host.other.requestFocus();
        idle();
        // other has no configEditBox call, so focusing it takes the keypad away and gives the
        // scroll view its natural height back.
        assertEquals(0, host.keypad.getChildCount());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, host.scroll.getLayoutParams().height);
    }

    @Test
    public void callerConverterReceivesOneSeedBlockPerKey() {
        // No host here: the views are built directly and talk only to the field and converter
        // given to them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        SeedConverter converter = new SeedConverter();
        IxKeypadQwertyView qwerty = new IxKeypadQwertyView(activity, new Intent());
        qwerty.setTargetEditText(field);
        qwerty.setListener(converter);

        press(qwerty.findViewById(220), field, "a");
        assertEquals(16, converter.buffer.length);
        qwerty.findViewById(101).performClick();
        press(qwerty.findViewById(233), field, "•B");
        ((ViewGroup) qwerty.findViewById(100)).getChildAt(1).performClick();
        press(qwerty.findViewById(235), field, "••#");
        // a, B and # make three blocks; 101 and the bottom-row mode key add none.
        assertEquals(48, converter.buffer.length);
        assertEquals("a", converter.block(0));
        assertEquals("B", converter.block(1));
        assertEquals("#", converter.block(2));
        qwerty.findViewById(102).performClick();
        assertEquals(32, converter.buffer.length);
        assertEquals("B", converter.block(1));

        IxKeypadNumView number = new IxKeypadNumView(activity, new Intent());
        number.setListener(converter);
        numKey(number, 7).performClick();
        numKey(number, 0).performClick();
        // Two blocks, not four: the number view, which has no target field, hands over its own
        // buffer, not one added to the QWERTY view's.
        assertEquals(32, converter.buffer.length);
        assertEquals("7", converter.block(0));
        assertEquals("0", converter.block(1));
        numKey(number, 11).performClick();
        assertEquals(16, converter.buffer.length);
        assertEquals("7", converter.block(0));

        // Built without an intent, or allowed more keys than the intent's length: every allowed key is kept
        for (Intent intent : new Intent[] {null, new Intent().putExtra("len", "1")}) {
            EditText digits = new EditText(activity);
            // len is passed as a string; with it set to 1, the limit of 2 from setMaxInputLength
            // still lets the second key in, as with no intent at all.
            IxKeypadNumView pin = new IxKeypadNumView(activity, intent);
            pin.setTargetEditText(digits);
            pin.setMaxInputLength(2);
            click(numKey(pin, 4), digits, "4");
            click(numKey(pin, 2), digits, "•2");
            EditText letters = new EditText(activity);
            IxKeypadQwertyView text = new IxKeypadQwertyView(activity, intent);
            text.setTargetEditText(letters);
            text.setMaxInputLength(2);
            press(text.findViewById(220), letters, "a");
            press(text.findViewById(221), letters, "•s");
        }
    }

    @Test
    public void backKeyHidesTheKeypad() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.password.performClick();
        idle();
        assertEquals(1, host.keypad.getChildCount());

        // true means the field consumed the back key: the keypad view is removed and the scroll
        // height restored.
        assertTrue(host.password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, host.keypad.getChildCount());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, host.scroll.getLayoutParams().height);
        // With no keypad left, the back key goes on to the activity
        assertFalse(host.password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        host.password.performClick();
        idle();
        assertTrue(host.keypad.getChildAt(0) instanceof IxKeypadQwertyView);
    }
}
