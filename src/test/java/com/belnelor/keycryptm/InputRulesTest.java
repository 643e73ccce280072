/*
 * Runs once per row of cases. Each run sets up ExampleHostActivity and gives its password field a
 * QWERTY keypad with one policy bit mask. It then taps the row's keys in the keypad activity,
 * hands the result back and checks three things: the violations reported, the text kept and the
 * type-class check. The test object is itself the helper's event listener, so violation codes land
 * in its own list; JUnit makes a new instance per run, so that list starts empty each time. Rows
 * with a CHECK_HAS flag expect no violation while typing and differ only in the
 * checkInputTypePolicy result.
 */
package com.belnelor.keycryptm;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Input rules of a field: rejected keys raise their violation code; checkInputTypePolicy checks the classes typed. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class InputRulesTest implements IxKeypadManageHelper.SecureKeypadEventListener {
    /**
     * Shorthand for adding one rule to an otherwise unrestricted policy.
     */
    private static final int ALL = Defines.CHECKRULE_ALLOW_ALL;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{index}: {1}")
    public static List<Object[]> cases() {
        // Columns: policy, comma-separated key descriptions, the one violation code expected (0
        // for none), the text kept, and the checkInputTypePolicy result. The rejected key is the
        // last one. With CONTINUOUS_4CHARS, 4, 3 and 2 are kept and 1 raises 64, so falling runs
        // count as well as rising ones; with DUPLICATED_3CHAR the third a is dropped and aa
        // remains.
        return Arrays.asList(new Object[][] {
                {Defines.CHECKRULE_ALLOW_NUMBER, "1,a", 2, "1", true},
                {Defines.CHECKRULE_ALLOW_ALPHABET, "a,1", 1, "a", true},
                {Defines.CHECKRULE_ALLOW_NUMBER | Defines.CHECKRULE_ALLOW_ALPHABET, "a,Change mode,Exclamation mark", 4, "a", true},
                {ALL | Defines.CHECK_POLICY_DUPLICATED_2CHAR, "a,a", 8, "a", true},
                {ALL | Defines.CHECK_POLICY_DUPLICATED_3CHAR, "a,a,a", 16, "aa", true},
                {ALL | Defines.CHECK_POLICY_DUPLICATED_6CHAR, "7,7,7,7,7,7", 4096, "77777", true},
                {ALL | Defines.CHECK_POLICY_CONTINUOUS_3CHARS, "a,b,c", 32, "ab", true},
                {ALL | Defines.CHECK_POLICY_CONTINUOUS_4CHARS, "4,3,2,1", 64, "432", true},
                {ALL | Defines.CHECK_POLICY_CONTINUOUS_6CHARS, "1,2,3,4,5,6", 8192, "12345", true},
                {ALL | Defines.CHECK_HAS_NUMBER | Defines.CHECK_HAS_ALPHABET_UPPER, "Shift off,Capital B,3", 0, "B3", true},
                {ALL | Defines.CHECK_HAS_ALPHABET_LOW | Defines.CHECK_HAS_SPECIAL, "a,1", 0, "a1", false},
        });
    }

    private final int policy;
    private final String keys;
    private final int violation;
    private final String entered;
    private final boolean hasClasses;
    private final List<Integer> violations = new ArrayList<Integer>();

    public InputRulesTest(int policy, String keys, int violation, String entered, boolean hasClasses) {
        this.policy = policy;
        this.keys = keys;
        this.violation = violation;
        this.entered = entered;
        this.hasClasses = hasClasses;
    }

    @Test
    public void rejectsWhatThePolicyForbids() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        IxConfigureInputItem item = new IxConfigureInputItem(host, ExampleHostActivity.PASSWORD_ID, Defines.KEYPAD_TYPE_QWERTY);
        // 16 is above every row's key count, so the length limit never rejects a key here.
        item.setMaxLength(16);
        item.setInputPolicy(policy);
        host.helper = new IxKeypadManageHelper(host);
        host.helper.setSecureKeypadEventListener(this);
        host.helper.configureInputBoxs(new IxConfigureInputItem[] {item});

        IxCustomInputActivity keypad = KeypadTester.open(host, host.password);
        KeypadTester.tap(keypad, keys.split(","));
        KeypadTester.tap(keypad, "Hide keypad");
        KeypadTester.deliver(host, keypad);

        // Expects a list with exactly one code for rows that expect a violation and an empty one
        // otherwise, so a second report, or any report where none is expected, also fails.
        assertEquals(violation == 0 ? Arrays.asList() : Arrays.asList(violation), violations);
        assertEquals(entered, host.helper.getRealText(host.password));
        assertEquals(hasClasses, host.helper.checkInputTypePolicy(host.password));
    }

    public void onInputViolationOccured(int code) {
        violations.add(code);
    }

    public void onKeypadChangeHeight(int height) {
    }

    public void onChangeEditText(EditText editText) {
    }

    public void onInitializing(boolean isInitializing) {
    }

    public void onKeypadCreate() {
    }

    public void onKeypadFinish(int resultCode) {
    }

    public void onKeypadFinish() {
    }

    public void onInputChanged(EditText editText, int deviceType) {
    }
}
