/*
 * Numeric keypad view with a 4x3 grid: ten digit keys, a reshuffle key and a backspace key. The
 * digit that each key position enters comes from a permutation held in digitMap. Each accepted
 * press stores a mask dot in inputBuffer and, when a ByteConverter listener is set, appends the
 * listener's 16-byte conversion of the digit to encryptedBuffer. The listener is then given the
 * whole buffer. Key sizes come from DeviceProbe and the intrinsic size of a digit drawable, and
 * are recomputed on orientation change. The input limit lives on the SecurityUtil context and
 * defaults to 120.
 */
package com.belnelor.keycryptm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.belnelor.ixSmart.device.DeviceProbe;

import java.util.Arrays;
import java.util.Locale;

public class IxKeypadNumView extends IxAbstractKeypadView {
    SecurityUtil keypadContext;
    /**
     * Display characters, one per entered key; only the first inputLength slots are meaningful.
     */
    String[] inputBuffer;
    int inputLength;
    /**
     * digitMap[keyIndex] is the digit shown on, and entered by, key position keyIndex.
     */
    int[] digitMap;
    /**
     * Holds 16 bytes per entered key and starts empty; it is maintained only while a listener is
     * set.
     */
    byte[] encryptedBuffer = new byte[0];
    EditText targetEditText;
    /**
     * Indices 0 to 9 are digit positions, 10 is the reshuffle key and 11 is backspace.
     */
    private Button[] keyButtons;
    private LinearLayout keypadRows;
    private DeviceProbe deviceProbe;
    private int keyWidth;
    private int keyHeight;
    private int keyViewHeight;
    private int[] digitDrawables;
    private int remapDrawable;
    private int backspaceDrawable;
    private AccessibilityManager accessibilityManager;
    private SymbolTranslator symbolTranslator;
    Handler handler = new NumKeypadHandler( this );
    Handler delayHandler = new Handler();
    /**
     * Posted one second after each key when accessibility is off, and cancelled by backspace.
     */
    Runnable updater = new NumKeypadUpdater( this );

    public IxKeypadNumView( Context context, Intent intent ) {
        super( context );

        keypadContext = new SecurityUtil( context );

        keypadContext.intent = intent;
        targetEditText = null;

        keyButtons = new Button[12];
        // Cleared here and then filled from the context below, before any drawable lookup uses it.
        keypadContext.packageName = "";

        digitDrawables = new int[10];
        inputLength = 0;

        accessibilityManager = (AccessibilityManager)keypadContext.getContext().getSystemService( 
                Context.ACCESSIBILITY_SERVICE );

        symbolTranslator = new SymbolTranslator( keypadContext.getContext() );

        keypadContext.resources = keypadContext.getContext().getResources();
        keypadContext.packageName = keypadContext.getContext().getPackageName();

        // A missing or non-numeric "len" extra makes parseInt throw, and a zero or negative value
        // is replaced too, so both fall back to 120.
        if ( keypadContext.intent != null ) {

            try {
                keypadContext.maxInputLength = Integer.parseInt( keypadContext.intent.getStringExtra( "len" ) );
            } catch ( Exception e ) {
                keypadContext.maxInputLength = 120;

            }

            if ( keypadContext.maxInputLength <= 0 ) {
                keypadContext.maxInputLength = 120;
            }

            inputBuffer = new String[keypadContext.maxInputLength];
        } else {
            keypadContext.maxInputLength = 120;
            inputBuffer = new String[keypadContext.maxInputLength];
        }

        // The order is required: buildKeyRows uses the sizes from computeKeySize, and
        // resetKeyLayout and applyDigitOrder need the buttons that buildKeyRows creates.
        loadDrawableIds();
        computeKeySize();

        RelativeLayout rootLayout = new RelativeLayout( keypadContext.getContext() );
        rootLayout.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );

        keypadRows = new LinearLayout( keypadContext.getContext() );
        keypadRows.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
        keypadRows.setGravity( Gravity.BOTTOM );
        keypadRows.setOrientation( LinearLayout.VERTICAL );

        // Replaces the params set above, giving a container height of four key rows.
        keypadRows.setLayoutParams( new TableRow.LayoutParams( LayoutParams.FILL_PARENT, keyHeight << 2 ) );
        keypadRows.setBackgroundDrawable( keypadContext.resources.getDrawable( getDrawableId( "zix_background" ) ) );
        buildKeyRows( keypadRows );

        rootLayout.addView( keypadRows );
        resetKeyLayout();

        // resetKeyLayout applies the identity order first; this call replaces it with a
        // permutation of ten digits from SecurityUtil.
        applyDigitOrder( SecurityUtil.getRandomPermutation( 113, 10 ) );
        addView( rootLayout );
    }

    private int getDrawableId( String name ) {
        // Resources.getIdentifier returns 0 when no drawable has that name in the package.
        return keypadContext.resources.getIdentifier( name,
                "drawable",
                keypadContext.packageName );
    }

    private void loadDrawableIds() {

        // A Korean default locale selects the Korean reshuffle image, and every other language
        // gets the _en variant.
        if ( Locale.getDefault().getLanguage().equalsIgnoreCase( "ko" ) ) {
            remapDrawable = getDrawableId( "zix_sel_no_func_remap" );

        } else {
            remapDrawable = getDrawableId( "zix_sel_no_func_remap_en" );
        }

        backspaceDrawable = getDrawableId( "zix_sel_no_func_back" );

        for ( int i = 0; i < 10; i++ ) {
            digitDrawables[i] = getDrawableId( "zix_sel_no_num_" + i );
        }
    }

    /**
     * Looks up the accessibility service on each call, unlike isTalkBackEnabled, which uses the
     * manager cached in the constructor.
     */
    private static boolean isAccessibilityEnabled( Context ctx ) {
        return ( (AccessibilityManager)ctx.getSystemService( 
                Context.ACCESSIBILITY_SERVICE ) ).isEnabled();
    }

    private void computeKeySize() {
        deviceProbe = new DeviceProbe( keypadContext.getContext() );

        Log.i( "KeyCryptM", String.valueOf( deviceProbe ) );

        Drawable d = keypadContext.resources.getDrawable( getDrawableId( "zix_no_num_0" ) );

        // When the drawable is null, the method returns early and leaves the previous sizes, which
        // are 0 on the first call.
        if ( d == null ) {
            Log.e( "KeyCryptM", "Did not load a resource file !!" );
            return;
        }

        // Example: portrait width 720 with a 160x120 drawable gives ratio 720/480 = 1.5, so keys
        // are 240x180 and the keypad is 720 high. Landscape 1280x720 gives keyWidth 426, and
        // (int)(720*0.65) = 468 over 480 gives keyHeight 117 and height 468.
        float widthRatio = deviceProbe.getWidth() / (float)( 3 * d.getIntrinsicWidth() );
        if ( deviceProbe.getOrientation() == 1 ) {
            keyWidth = (int)( widthRatio * d.getIntrinsicWidth() );
            keyHeight = (int)( widthRatio * d.getIntrinsicHeight() );

        } else {
            float heightRatio = (int)( deviceProbe.getHeight() * (0.65f) ) / (float)( 4 * d.getIntrinsicHeight() );
            keyWidth = (int)( widthRatio * d.getIntrinsicWidth() );
            keyHeight = (int)( heightRatio * d.getIntrinsicHeight() );
        }

        // Shifting left by 2 multiplies by four, one key height per row.
        keyViewHeight = keyHeight << 2;
    }

    final void updateEditText(){

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inputLength; i++) {
            sb.append(inputBuffer[i]);
        }

        // The string is built before this check, so a null target only skips the write.
        if (targetEditText == null) return;

        targetEditText.getText().replace(0, targetEditText.length(), sb);
    }

    final boolean isTalkBackEnabled(){
        if (accessibilityManager == null) {
            return false;
        }

        return accessibilityManager.isEnabled();
    }

    /**
     * Expects at least ten entries, each from 0 to 9, because each value indexes digitDrawables.
     * The array itself is stored as digitMap, which inputDigit uses to turn a key position into
     * its digit.
     */
    void applyDigitOrder( int digits[] ) {

        for ( int i = 0; i < 10; ++i ) {
            int digit = digits[i];
            keyButtons[i].setBackgroundDrawable( keypadContext.resources.getDrawable( digitDrawables[digit] ) );
            keyButtons[i].setText( String.valueOf( digit ) );

            // Spoken labels are set only while accessibility is on, and are cleared otherwise.
            if ( isAccessibilityEnabled( keypadContext.getContext() ) ) {
                String content = symbolTranslator.translate( keypadContext.getContext(), String.valueOf( digit ) ).toString();
                keyButtons[i].setContentDescription( content );

            } else {
                keyButtons[i].setContentDescription( null );
            }
        }

        digitMap = digits;
    }

    private void resetKeyLayout() {
        int digits[] = new int[10];

        for ( int i = 0; i < 10; ++i ) {
            digits[i] = i;
        }

        applyDigitOrder( digits );

        keyButtons[10].setBackgroundDrawable( keypadContext.resources.getDrawable( remapDrawable ) );
        keyButtons[11].setBackgroundDrawable( keypadContext.resources.getDrawable( backspaceDrawable ) );
        keyButtons[10].setText( symbolTranslator.getStringByName( keypadContext.getContext(), "zix_funckey_remap" ) );
        keyButtons[11].setText( symbolTranslator.getStringByName( keypadContext.getContext(), "zix_funckey_backspace" ) );

        if ( isAccessibilityEnabled( keypadContext.getContext() ) ) {
            keyButtons[10].setContentDescription( symbolTranslator.getStringByName( 
                    keypadContext.getContext(), 
                    "zix_funckey_remap" ) );
            keyButtons[11].setContentDescription( symbolTranslator.getStringByName( 
                    keypadContext.getContext(), 
                    "zix_funckey_backspace" ) );

        } else {
            keyButtons[10].setContentDescription( null );
            keyButtons[11].setContentDescription( null );
        }
    }

    /**
     * The rows read 1-2-3, 4-5-6, 7-8-9 and reshuffle-0-backspace by key position, while the digit
     * each position enters follows digitMap.
     */
    private void buildKeyRows( LinearLayout parent ) {
        TableRow rows[] = new TableRow[4];

        for ( int i = 0; i < 4; ++i ) {
            rows[i] = new TableRow( keypadContext.getContext() );
            rows[i].setOrientation( LinearLayout.HORIZONTAL );
            rows[i].setLayoutParams( new TableRow.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
            rows[i].setGravity( Gravity.CENTER );
        }

        for ( int i = 0; i < 10; ++i ) {
            keyButtons[i] = new Button( keypadContext.getContext() );
            keyButtons[i].setLayoutParams( new TableRow.LayoutParams( keyWidth, keyHeight ) );
            keyButtons[i].setOnClickListener( new NumKeypadKeyClickListener( this, i ) );
        }

        keyButtons[10] = new Button( keypadContext.getContext() );
        keyButtons[10].setLayoutParams( new TableRow.LayoutParams( keyWidth, keyHeight ) );
        keyButtons[10].setOnClickListener( new NumKeypadShuffleClickListener( this ) );

        keyButtons[11] = new Button( keypadContext.getContext() );
        keyButtons[11].setLayoutParams( new TableRow.LayoutParams( keyWidth, keyHeight ) );
        keyButtons[11].setOnClickListener( new NumKeypadClearClickListener( this ) );
        keyButtons[11].setOnLongClickListener( new NumKeypadLongClickListener( this ) );
        keyButtons[11].setOnTouchListener( new NumKeypadTouchListener( this ) );

        rows[0].addView( keyButtons[1] );
        rows[0].addView( keyButtons[2] );
        rows[0].addView( keyButtons[3] );

        rows[1].addView( keyButtons[4] );
        rows[1].addView( keyButtons[5] );
        rows[1].addView( keyButtons[6] );

        rows[2].addView( keyButtons[7] );
        rows[2].addView( keyButtons[8] );
        rows[2].addView( keyButtons[9] );

        rows[3].addView( keyButtons[10] );
        rows[3].addView( keyButtons[0] );
        rows[3].addView( keyButtons[11] );

        parent.addView( rows[0] );
        parent.addView( rows[1] );
        parent.addView( rows[2] );
        parent.addView( rows[3] );
    }

    /**
     * Every button gets fresh params, so new keyWidth and keyHeight values take effect after a
     * rotation.
     */
    private void updateKeySizes() {
        for ( int i = 0; i < keyButtons.length; ++i ) {
            keyButtons[i].setLayoutParams( new TableRow.LayoutParams( keyWidth, keyHeight ) );
        }

        keypadRows.getLayoutParams().height = keyViewHeight;
        keypadRows.requestLayout();
    }

    @Override
    public void changeByOrient( Configuration configuration ) {
        // A new DeviceProbe is built here, so the sizes come from the display as it is at this
        // call.
        computeKeySize();

        // setFlags only changes the bits in the mask, which is FLAG_FULLSCREEN here, so portrait
        // clears fullscreen and landscape sets it.
        if ( configuration.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            ( (Activity)keypadContext.getContext() ).getWindow()
                    .setFlags( 
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN );

            updateKeySizes();

        } else {
            ( (Activity)keypadContext.getContext() ).getWindow()
                    .setFlags( 
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN );

            updateKeySizes();
        }
    }

    @Override
    public void setTargetEditText( EditText editText ) {

        // instanceof fails only for null, so a null argument leaves the current target unchanged.
        if ( !( editText instanceof EditText ) ) {
            return;
        }

        targetEditText = editText;
    }

    @Override
    public void setMaxInputLength( int length ) {

        // Non-positive lengths are ignored. The buffer only grows, so a smaller limit keeps the
        // existing capacity and any input already past it.
        if ( length > 0 ){
            keypadContext.maxInputLength = length;

            if ( length > inputBuffer.length ) {
                inputBuffer = Arrays.copyOf( inputBuffer, length );
            }
        }
    }

    @Override
    public final int getKeyViewHeight() {
        return keyViewHeight;
    }

    void removeLastInput() {

        if ( inputLength > 0 ) {
            // The pending updater is cancelled so it does not run against the shortened input.
            delayHandler.removeCallbacks( updater );
            inputLength--;

            for ( int i = inputLength; i < inputBuffer.length; i++ ) {
                inputBuffer[i] = "";
            }

            if ( listener != null ) {
                // Each entered key occupies 16 bytes of the encrypted buffer
                byte[] trimmed = new byte[inputLength << 4];
                System.arraycopy( encryptedBuffer, 0, trimmed, 0, inputLength << 4 );
                encryptedBuffer = trimmed;
                listener.setBytes( encryptedBuffer );
            }

            updateEditText();
        }
    }

    void inputDigit( int keyIndex ) {
        String digit = Integer.toString( digitMap[keyIndex] );

        // A limit of 0 means no limit, although the constructor and setMaxInputLength only store
        // positive values.
        if ( keypadContext.maxInputLength == 0 || inputLength < keypadContext.maxInputLength ) {
            // The buffer stores a mask dot, never the digit itself.
            inputBuffer[inputLength] = "\u2022";
            inputLength++;

            if ( listener != null ) {
                byte[] encrypted = listener.parseBytes( digit );
                // Sized for 16 bytes per entry; for example, the third digit copies 32 existing
                // bytes and 16 new bytes into 48.
                byte[] merged = new byte[inputLength << 4];
                System.arraycopy( encryptedBuffer, 0, merged, 0, encryptedBuffer.length );
                System.arraycopy( encrypted, 0, merged, encryptedBuffer.length, encrypted.length );
                encryptedBuffer = merged;
                listener.setBytes( encryptedBuffer );
            }

            if ( targetEditText != null ) {
                StringBuilder sb = new StringBuilder();
                // All earlier entries are rewritten as dots, and then the newest character is
                // inserted at the cursor: the plain digit, or a dot while TalkBack is on.
                for ( int i = 0; i < inputLength - 1; i++ ) {
                    sb.append( inputBuffer[i] );
                }

                targetEditText.getText().replace( 0, targetEditText.length(), sb );

                if ( !isTalkBackEnabled() ) {
                    targetEditText.getText().insert( targetEditText.getSelectionStart(), digit );
                } else {
                    targetEditText.getText().insert( targetEditText.getSelectionStart(), "\u2022" );
                }
            }

            // Earlier posts are removed first, so the updater runs only once, one second after the
            // most recent key.
            if ( !isTalkBackEnabled() ) {
                delayHandler.removeCallbacks( updater );
                delayHandler.postDelayed( updater, 1000L );
            }
        }
    }
}
