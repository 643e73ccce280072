package com.belnelor.keycryptm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Drives the keypad in tests the way a user does: taps fields and keys found by their spoken description. */
public final class KeypadTester {
    private KeypadTester() {
    }

    /** Taps a field of the host (past the helper's 600 ms debounce) and returns the keypad activity it starts. */
    public static IxCustomInputActivity open(Activity host, View field) {
        // One second moves the click past the helper's 600 ms debounce, so a second open in the
        // same test is not ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        field.performClick();
        // Robolectric only records the started intent, so the keypad activity is built from it
        // here.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return start(intent);
    }

    public static IxCustomInputActivity start(Intent intent) {
        ActivityController<IxCustomInputActivity> controller = Robolectric.buildActivity(IxCustomInputActivity.class, intent);
        IxCustomInputActivity activity = controller.setup().get();
        awaitReady(activity);
        return activity;
    }

    /** Waits until the per-key encryption key is made (the progress bar goes away). */
    public static void awaitReady(Activity activity) {
        // Up to 500 polls of 5 ms, about 2.5 s. On timeout or interrupt it returns without
        // failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ProgressBar bar = find(activity.getWindow().getDecorView(), ProgressBar.class, null);
            // A window with no progress bar counts as ready at once.
            if (bar == null || bar.getVisibility() != View.VISIBLE) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Presses the keys with these descriptions, in order. */
    public static void tap(Activity activity, String... descriptions) {
        for (String description : descriptions) {
            View key = find(activity.getWindow().getDecorView(), View.class, description);
            assertNotNull("no key " + description, key);
            key.performClick();
            // Idle after each key so work posted by one key is done before the next is pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first; the first match wins. A null description matches any view of the type, and a
     * view without a description is compared as the string "null".
     */
    public static <T extends View> T find(View view, Class<T> type, String description) {
        if (type.isInstance(view) && (description == null || description.contentEquals(String.valueOf(view.getContentDescription())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the keypad's result back to the host, as Android does when the keypad activity finishes. */
    public static void deliver(Activity host, IxCustomInputActivity keypad) {
        // The keypad's own start intent lets Robolectric find the request code the host used.
        shadowOf(host).receiveResult(keypad.getIntent(), shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
    }
}
