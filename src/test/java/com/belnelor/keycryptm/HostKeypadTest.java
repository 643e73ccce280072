/*
 * Runs the helper in view mode inside a host activity that keeps the keypad in its own
 * key_pad_view layout and forwards attach, configuration and back-key events to the helper. Tests
 * tap the fields with real touch events, wait for each keypad's progress bar to go away, and check
 * layout, focus movement, back-key actions and the order of listener callbacks recorded in a log.
 */
package com.belnelor.keycryptm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.keycryptm.keypad.BaseKeypadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** View mode, several fields, the back key and the event callbacks, driven as a host app drives them. */
@RunWith(RobolectricTestRunner.class)
public class HostKeypadTest {

    /** A host showing the keypad in its own layout (RelativeLayout key_pad_view) and forwarding what the helper asks for. */
    public static class Host extends Activity {
        /**
         * Holds three secure-keypad fields, one plain field and the layout that receives the
         * keypad view.
         */
        IxKeypadManageHelper helper;
        EditText[] fields = new EditText[3];
        EditText normal;
        RelativeLayout pad;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new EditText(this);
                // The ids count up from one base, so each field can be told apart in the recorded
                // callbacks.
                fields[i].setId(0x7f0a3001 + i);
                root.addView(fields[i]);
            }
            normal = new EditText(this);
            root.addView(normal);
            pad = new RelativeLayout(this);
            pad.setId(R.id.key_pad_view);
            // -1 is MATCH_PARENT, so the keypad layout fills the rest of the screen.
            root.addView(pad, new LinearLayout.LayoutParams(-1, -1));
            setContentView(root);
            helper = new IxKeypadManageHelper(this);
            // View mode keeps the keypad inside this activity rather than starting the input
            // activity, which is why the tests look for it in pad.
            helper.setEnableViewMode(true);
        }

        void configure(int... types) {
            IxConfigureInputItem[] items = new IxConfigureInputItem[types.length];
            for (int i = 0; i < types.length; i++) {
                // QWERTY with shuffle type 6 has Done and Cancel keys; the number keypad takes 2 digits
                items[i] = new IxConfigureInputItem(this, fields[i].getId(), types[i], types[i] == Defines.KEYPAD_TYPE_QWERTY ? 6 : 0);
                // QWERTY fields take up to 8 characters and number fields take 2, so two digits
                // fill a number field.
                items[i].setMaxLength(types[i] == Defines.KEYPAD_TYPE_QWERTY ? 8 : 2);
            }
            helper.configureInputBoxs(items);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            helper.onAttachedToWindow();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Forwarded so the helper can redo the keypad after a rotation; the landscape test
            // calls this method directly.
            helper.onConfigurationChanged();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The helper returns false when it has used the back press, for example by closing the
            // keypad, and the host then consumes the key so the activity stays; otherwise the
            // default handling finishes the activity.
            if (KeyEvent.KEYCODE_BACK == keyCode && !helper.onKeyDown()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shared by recorder; the tests clear it with setLength(0) before the part they check.
     */
    final StringBuilder log = new StringBuilder();
    final IxKeypadManageHelper.SecureKeypadEventListener recorder = new IxKeypadManageHelper.SecureKeypadEventListener() {
        // Only whether the height is positive is logged, so the expected strings don't depend on
        // the screen size.
        public void onKeypadChangeHeight(int height) { log.append(height > 0 ? "height " : "height0 "); }
        public void onInputViolationOccured(int violation) { log.append("violation(" + violation + ") "); }
        public void onChangeEditText(EditText editText) { log.append("change(" + editText.getId() + ") "); }
        public void onInitializing(boolean isInitializing) { log.append("init(" + isInitializing + ") "); }
        public void onKeypadCreate() { log.append("create "); }
        public void onKeypadFinish(int resultCode) { log.append("finish(" + resultCode + ") "); }
        public void onKeypadFinish() { log.append("finish "); }
        public void onInputChanged(EditText editText, int length) { log.append("input(" + length + ") "); }
    };

    /** A finger tap on a host field (the helper listens to touches, past its 600 ms debounce). */
    static void touch(Host host, View field) {
        // A one-second advance puts each tap well clear of the previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and the same time make a single tap.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ready(host);
    }

    static void ready(Host host) {
        // wait for the per-key key: each keypad adds its own progress bar to key_pad_view
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (int j = 0; j < host.pad.getChildCount(); j++) {
                // Only a visible ProgressBar child counts; other children, such as the keypad view
                // itself, are ignored.
                busy |= host.pad.getChildAt(j) instanceof ProgressBar && host.pad.getChildAt(j).getVisibility() == View.VISIBLE;
            }
            if (!busy) {
                return;
            }
            pause();
        }
    }

    /** Lets the background key generation run (Robolectric's SystemClock.sleep does not wait). */
    static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked so that the test fails at once.
            throw new IllegalStateException(e);
        }
    }

    static void back(Activity activity) {
        // A full down and up pair, followed by idling the looper, lets any work that the back
        // press posts run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BaseKeypadView keypad(Host host) {
        // Gives null when no keypad view is in key_pad_view, which the tests use to see that the
        // keypad has closed.
        return KeypadTester.find(host.pad, BaseKeypadView.class, null);
    }

    /**
     * Gives the y coordinate in the window, used to compare how the toolbars and the keypad are
     * stacked.
     */
    static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    @Test
    public void viewModeKeypadInHostLayout() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.configure(Defines.KEYPAD_TYPE_QWERTY);
        TextView above = new TextView(host);
        above.setText("above");
        TextView below = new TextView(host);
        below.setText("below");
        host.helper.setExtraToolbar(above, true);
        host.helper.setExtraBottomToolbar(below, true);

        touch(host, host.fields[0]);
        BaseKeypadView keypad = keypad(host);
        assertNotNull(keypad);
        // The top toolbar ends where the keypad begins, and the bottom toolbar begins where the
        // keypad ends.
        assertEquals(top(keypad), top(above) + above.getHeight());
        assertEquals(top(below), top(keypad) + keypad.getHeight());

        KeypadTester.tap(host, "a", "Shift off", "Capital B");
        int portraitHeight = keypad.totalHeight;
        // Switching to landscape and forwarding the change has to give a different totalHeight.
        RuntimeEnvironment.setQualifiers("+land");
        host.onConfigurationChanged(host.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(portraitHeight, keypad.totalHeight);
        // Done closes the keypad and takes the toolbar out of the layout; the text typed before
        // and after the rotation stays "aB3".
        KeypadTester.tap(host, "3", "Done");
        assertNull(keypad(host));
        assertNull(above.getParent());
        assertEquals("aB3", host.helper.getRealText(host.fields[0]));

        // the same field opens again; back closes the keypad, a second back reaches the host
        touch(host, host.fields[0]);
        assertNotNull(keypad(host));
        // The first back closes only the keypad; the second reaches the activity and finishes the
        // host.
        back(host);
        assertNull(keypad(host));
        assertFalse(host.isFinishing());
        back(host);
        assertTrue(host.isFinishing());
    }

    @Test
    public void severalFieldsMoveFocus() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.configure(Defines.KEYPAD_TYPE_QWERTY, Defines.KEYPAD_TYPE_NUMBER, Defines.KEYPAD_TYPE_QWERTY);
        host.helper.setAutoFocusMove(true);
        host.helper.setEnterFocusMove(true);

        touch(host, host.fields[0]);
        // With both moves turned on, Done passes the focus from field 0 to the number field.
        KeypadTester.tap(host, "x", "Done");
        ready(host);
        assertSame(host.fields[1], host.helper.getFocusedInputBox());
        // The second digit fills the 2-digit field, and the focus moves on without a Done.
        KeypadTester.tap(host, "1", "2");
        ready(host);
        assertSame(host.fields[2], host.helper.getFocusedInputBox());
        // Done on the last field closes the keypad.
        KeypadTester.tap(host, "y", "Done");
        assertNull(keypad(host));
        assertEquals("x", host.helper.getRealText(host.fields[0]));
        assertEquals("12", host.helper.getRealText(host.fields[1]));
        assertEquals("y", host.helper.getRealText(host.fields[2]));
        // The stored result for the number field counts two keys.
        assertEquals(2, host.helper.getInputResult(host.fields[1].getId()).getEncDataLen());
        assertTrue(host.helper.isExistAllInputs());

        // next and previous wrap around; entering a field again clears it
        touch(host, host.fields[2]);
        // From the last field, next wraps to the first and previous wraps back to the last.
        assertSame(host.fields[0], host.helper.moveToNextInputBox());
        assertSame(host.fields[2], host.helper.moveToPrevInputBox());
        ready(host);
        // Entering the last field again cleared its input, so not every field has one now.
        assertFalse(host.helper.isExistAllInputs());

        // Hiding and then showing the keypad keeps the focus on the same field.
        host.helper.hideSecureKeypad();
        assertNull(keypad(host));
        host.helper.showSecureKeypad();
        ready(host);
        assertSame(host.fields[2], host.helper.getFocusedInputBox());
        assertNotNull(keypad(host));

        // a normal field takes over: the keypad goes, the field gets the normal keyboard and the focus
        host.helper.onEnterNormalInputBox(host.normal);
        // The clock moves ahead and the looper runs, so the helper's posted steps take effect.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(keypad(host));
        // The plain field is switched to text input and takes the focus.
        assertEquals(InputType.TYPE_CLASS_TEXT, host.normal.getInputType());
        assertTrue(host.normal.isFocused());

        touch(host, host.fields[1]);
        // After finish, touching a secure field no longer opens a keypad.
        host.helper.finish();
        assertNull(keypad(host));
        touch(host, host.fields[1]);
        assertNull(keypad(host));
    }

    @Test
    public void backKeyActions() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.configure(Defines.KEYPAD_TYPE_QWERTY);
        host.helper.setSecureKeypadEventListener(recorder);
        // 3 keeps the input, other values drop it, 2 also clears the field's result, 4 finishes as done
        int[] actions = {3, 0, 2, 4};
        // finish(0) and finish(-1) carry RESULT_CANCELED and RESULT_OK.
        String[] codes = {"finish(0) finish ", "finish(0) finish ", "finish(0) finish ", "finish(-1) finish "};
        // Traced in order: "q" is kept; "w" is dropped, so "q" remains; "e" is dropped and the
        // result is cleared, giving null; "r" is finished as done and kept.
        String[] kept = {"q", "q", null, "r"};
        String[] typed = {"q", "w", "e", "r"};
        for (int i = 0; i < actions.length; i++) {
            host.helper.setBackPressAction(actions[i]);
            touch(host, host.fields[0]);
            KeypadTester.tap(host, typed[i]);
            // The log is cleared after typing, so only the back press's callbacks are compared.
            log.setLength(0);
            back(host);
            assertEquals(codes[i], log.toString());
            assertNull(keypad(host));
            assertEquals(kept[i], host.helper.getRealText(host.fields[0]));
        }

        // without the done button, done only reports 5 and leaves the keypad to the host
        host.helper.setEnableDoneButton(false);
        touch(host, host.fields[0]);
        log.setLength(0);
        KeypadTester.tap(host, "Done");
        // Done reports 5 through onKeypadFinish(int) alone, and the keypad stays in the layout.
        assertEquals("finish(5) ", log.toString());
        assertNotNull(keypad(host));
    }

    @Test
    public void callbackOrderOnOneEntry() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        host.helper.setSecureKeypadEventListener(recorder);
        // Progress is off, and since this host does not use view mode, the click starts the input
        // activity, which is read here from the shadow.
        host.helper.setEnableProgress(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        host.pin.performClick();
        ActivityController<IxCustomInputActivity> controller =
                Robolectric.buildActivity(IxCustomInputActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
        // Waits up to 500 rounds for the init(false) callback that ends initializing.
        for (int i = 0; i < 500 && log.indexOf("init(false)") < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        // Gives the keypad window focus before the taps.
        controller.windowFocusChanged(true);
        KeypadTester.tap(controller.get(), "1", "2", "Delete", "Hide keypad");
        KeypadTester.deliver(host, controller.get());
        controller.destroy();
        // The expected order is the field change, a positive height, initializing on and then off,
        // creation, one input callback per tap with the new length (1, 2, then 1 after Delete) and
        // finally finish without a code.
        assertEquals("change(" + ExampleHostActivity.PIN_ID + ") height init(true) init(false) create input(1) input(2) input(1) finish ", log.toString());
        // Deleting the 2 leaves "1".
        assertEquals("1", host.helper.getRealText(host.pin));
    }
}
