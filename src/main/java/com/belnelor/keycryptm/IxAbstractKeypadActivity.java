/*
 * Base activity that shows an in-app keypad view inside a layout supplied by the subclass, in
 * place of the system keyboard. Subclasses register the host layout with setKeypadLayout and each
 * input box with configEditBox, which attaches focus, click and key listeners to it. showKeypad
 * builds the qwerty or number keypad, binds it to the current editText and shrinks the enclosing
 * ScrollView so the content fits above the keypad. hideKeypad empties the layout and restores the
 * scroll height. keypadType records which keypad is showing, and configuration changes are passed
 * to the active keypad view.
 */
package com.belnelor.keycryptm;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class IxAbstractKeypadActivity extends Activity {

    /**
     * Set once in onCreate and not updated by onConfigurationChanged.
     */
    int screenHeight;
    LinearLayout keypadLayout;
    ScrollView scrollView;
    /**
     * Target box for showKeypad, which uses it without a null check, so it must be assigned before
     * that call.
     */
    EditText editText;
    IxAbstractKeypadView keypadView;
    /**
     * One of the KEY_VIEW constants, where KEY_VIEW_NONE means no keypad is in keypadLayout.
     */
    int keypadType;
    /**
     * Vertical position subtracted from screenHeight in showKeypad to get the room left below the
     * input.
     */
    int inputOffset;
    int maxInputLength;
    /**
     * The keypad type values also serve as handler message codes in cancelPendingKeypad.
     */
    public final int KEY_VIEW_NONE = 0;
    public final int KEY_VIEW_QWERTY = 1;
    public final int KEY_VIEW_NUMBER = 2;
    
    Handler handler = new AbstractKeypadHandler(this);

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        
        WindowManager windowManager = (WindowManager)getSystemService(Activity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        screenHeight = display.getHeight();
        keypadType = KEY_VIEW_NONE;
    }

    @Override
    public void onConfigurationChanged( Configuration configuration ) {

        super.onConfigurationChanged( configuration );

        // keypadView stays null until the first showKeypad call.
        if ( keypadView != null ) {
            keypadView.changeByOrient( configuration );
        }
    }
    
    final void resetScrollHeight() {
        
        if ( scrollView == null ) {
            return;
        }
        
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        scrollView.setLayoutParams( layoutParams );
    }
    
    public boolean setKeypadLayout( LinearLayout linearlayout ) {
        
        if ( linearlayout == null ) {
            return false;
        }

        keypadLayout = linearlayout;
        // Each call adds another layout listener, so registering the same layout twice attaches
        // two listeners.
        keypadLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new AbstractKeypadLayoutListener( this ) );

        return true;
    }
    
    public boolean configEditBox( View view, final int offset, final int maxLength ) {
        
        if ( !( view instanceof EditText ) ) {
            return false;
        }

        final EditText editText = (EditText)view;
        // TYPE_NULL keeps the system soft keyboard from opening for typing into this box.
        editText.setInputType( InputType.TYPE_NULL );
        editText.setOnFocusChangeListener(
                new EditTextFocusListener( this, editText, offset, maxLength ) );
        editText.setOnKeyListener(
                new AbstractKeypadBackKeyListener( this ) );
        editText.setOnClickListener(
                new EditTextClickListener( this, editText, offset, maxLength ) );

        return true;
    }

    void showKeypad( int type ) {

        editText.setText( "" );

        // The old keypad is torn down only when one is showing, so the first call skips the
        // removal.
        if ( keypadType != KEY_VIEW_NONE ) {
            keypadLayout.removeAllViews();
            resetScrollHeight();
        }

        // Any other type keeps the previous keypadView, which is null before the first successful
        // call.
        if ( type == KEY_VIEW_QWERTY ) {
            keypadView = new IxKeypadQwertyView( this, getIntent() );
        } else if ( type == KEY_VIEW_NUMBER ) {
            keypadView = new IxKeypadNumView( this, getIntent() );
        }

        keypadView.setMaxInputLength( maxInputLength );
        keypadView.setTargetEditText( editText );
        // Read before the view is added, because the keypad computes its height in its own
        // constructor.
        int keyViewHeight = keypadView.getKeyViewHeight();
        keypadLayout.addView( keypadView );
        keypadType = type;

        scrollView = findParentScrollView( editText );

        if ( scrollView != null ) {
            // Limit the scroll view height to the space left above the keypad
            int visibleHeight = screenHeight - inputOffset;
            // Example: screenHeight 1280 and inputOffset 900 give 380 visible; content 1500 and
            // keypad 600 give 1500 - (600 - 380) = 1280. A negative visible height yields 0, so no
            // resize happens.
            int scrollHeight = visibleHeight < 0 ? 0
                    : getScrollContentHeight() - ( keyViewHeight - visibleHeight );

            // Only a positive height is applied; otherwise the scroll view keeps its current
            // layout height.
            if ( scrollHeight > 0 ) {
                ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                layoutParams.height = scrollHeight;
                scrollView.setLayoutParams( layoutParams );
            }
        }
    }

    private int getScrollContentHeight() {

        if ( scrollView == null ) {
            return -1;
        }

        // A ScrollView holds one direct child, whose height is the full scrollable content height.
        return scrollView.getChildAt( 0 ).getHeight();
    }

    // Walks up the parents of the view until the root view is reached
    private static ScrollView findParentScrollView( View view ) {

        // The search starts at the view itself, and returns null once the parent chain reaches the
        // root without a ScrollView; the root itself is never tested.
        View rootView = view.getRootView();
        boolean searching = true;

        while ( searching ) {
            if ( view instanceof ScrollView ) {
                return (ScrollView)view;
            }

            view = (View)view.getParent();

            if ( rootView == view ) {
                searching = false;
            }
        }

        return null;
    }

    // Sums the top positions of the view and its parents below the root view
    static int getTopOffset( View view ) {

        // Each getTop is relative to the parent, so summing up the chain gives the offset within
        // the root; for example, a view at 40 inside a layout at 100 gives 140.
        View rootView = view.getRootView();
        int top = 0;
        boolean searching = true;

        while ( searching ) {
            top += view.getTop();
            view = (View)view.getParent();

            if ( rootView == view ) {
                searching = false;
            }
        }

        return top;
    }

    /**
     * Uses the window token of the focused view, so a view must hold focus when this runs.
     */
    private void hideSoftKeyboard() {
        ( (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE ) )
                .hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
    }

    private static void onKeypadEvent() {
    }

    // Drops the keypad requests still waiting in the handler
    void cancelPendingKeypad() {
        // Handler messages are keyed by keypad type, so both pending show requests are removed.
        handler.removeMessages( KEY_VIEW_QWERTY );
        handler.removeMessages( KEY_VIEW_NUMBER );
    }

    /**
     * Assumes keypadLayout was set through setKeypadLayout, since it is used without a null check.
     */
    void hideKeypad() {
        keypadLayout.removeAllViews();
        resetScrollHeight();
        keypadType = KEY_VIEW_NONE;
    }
}
