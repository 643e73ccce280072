/*
 * Builds two EditTexts and an output TextView in code and registers the fields with
 * IxKeypadManageHelper, one as a 16-character QWERTY field and one as a 4-digit number field. On
 * each returned result it lets the helper process it, then lists every stored result and both real
 * texts.
 */
package com.belnelor.keycryptm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Example host screen: a QWERTY password field and a number PIN field handed to IxKeypadManageHelper.
 * Tapping a field opens the secure keypad; the result comes back in onActivityResult.
 */
public class ExampleHostActivity extends Activity {
    /**
     * Fixed ids are needed because the input items and the tests find the fields by id.
     */
    static final int PASSWORD_ID = 0x7f0a1001;
    static final int PIN_ID = 0x7f0a1002;

    IxKeypadManageHelper helper;
    EditText password;
    EditText pin;
    TextView output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        password = new EditText(this);
        password.setId(PASSWORD_ID);
        pin = new EditText(this);
        pin.setId(PIN_ID);
        output = new TextView(this);
        layout.addView(password);
        layout.addView(pin);
        layout.addView(output);
        setContentView(layout);

        IxConfigureInputItem passwordItem = new IxConfigureInputItem(this, PASSWORD_ID, Defines.KEYPAD_TYPE_QWERTY);
        passwordItem.setMaxLength(16);
        IxConfigureInputItem pinItem = new IxConfigureInputItem(this, PIN_ID, Defines.KEYPAD_TYPE_NUMBER);
        pinItem.setMaxLength(4);
        helper = new IxKeypadManageHelper(this);
        helper.configureInputBoxs(new IxConfigureInputItem[] {passwordItem, pinItem});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper updates its stored results from the returned data first, so the lines below
        // show this result.
        helper.processResults(requestCode, resultCode, data);
        StringBuilder text = new StringBuilder();
        for (IxResultItem item : helper.getInputResults()) {
            // A field with nothing entered has a null item and prints "(empty)"; the others print
            // their key count and encrypted data.
            text.append(item == null ? "(empty)" : item.getEncDataLen() + " keys: " + item.getEncData()).append('\n');
        }
        text.append("password: ").append(helper.getRealText(password)).append('\n');
        text.append("pin: ").append(helper.getRealText(pin));
        output.setText(text);
    }
}
