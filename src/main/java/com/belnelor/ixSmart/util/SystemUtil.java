/*
 * Wraps two Android system services: one hides the soft keyboard from an input field's window, the
 * other reports whether an active network is connected.
 */
package com.belnelor.ixSmart.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class SystemUtil {

    // 보안 키패드를 쓰는 입력창에서 기본 키보드를 내린다.
    public static void hideDefaultKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean checkNetWorkEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }
}
