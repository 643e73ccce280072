/*
 * Hosts the secure keypad screen and hands its work to a KeypadController. onCreate first settles
 * a KeyInputState. It reuses the state installed through setConfig, unless there is none, it has
 * no helper, or the intent carries "o_type_of_input"; in those cases readOptions builds a new
 * state from the o_* extras that the static setX(Intent, ...) methods write. onCreate then sets
 * window flags, inflates and wires the layout found by resource name, and gives the state to the
 * controller before start(). Later lifecycle and key events go to the controller, while touches
 * and the finish notice reach the host helper through reflection. config and appContext are
 * static, so every instance shares them.
 */
package com.belnelor.keycryptm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.keycryptm.crypto.KeypadController;
import com.belnelor.keycryptm.crypto.SecureKeyManager;
import com.belnelor.keycryptm.ui.DisplayUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IxCustomInputActivity extends Activity {

    /**
     * Used with getIdentifier to resolve layout and view IDs by name at run time, instead of
     * through generated R constants.
     */
    private Resources resources;
    private String packageName;
    private KeypadController keypadController;
    /**
     * Resource names looked up with getIdentifier, which returns 0 when the app defines no entry
     * of that name and type.
     */
    private final String ZIX_CUSTOM_INPUT		= "zix_custom_input";
    private final String ZIX_ACTIVITY_DEFAULT_TITLE = "zix_activity_default_title";
    private final String ZIX_MAIN_LAYOUT		= "zix_main_layout";
    private final String ZIX_TOOLBAR_LAYOUT     = "zix_toolbar_layout";
    private final String ZIX_SKEYPAD_LAYOUT		= "zix_skeypad_layout";
    private final String ZIX_HOVER_TOUCH_LAYOUT = "zix_hover_touch_layout";
    private final String ZIX_HOVER_LAYOUT		= "zix_hover_layout";
    private final String ZIX_TITLE 				= "zix_title";		
    private final String ZIX_EDIT_VIEW			= "zix_edit_view";
    private final String ZIX_EDIT				= "zix_edit";
    private final String ZIX_DONE				= "zix_done";
    private final String ZIX_CANCEL				= "zix_cancel";
    private final String ZIX_DONE_SH				= "zix_done_sh";
    private final String ZIX_ALERT_CONFIRM_TITLE	= "zix_alert_confirm_title";
    private final String ZIX_ALERT_CONFIRM_BUTTON	= "zix_alert_confirm_button";

    /**
     * Set to this activity in onCreate, or to the caller's context by setInputCheckPolicy, and
     * cleared in onDestroy. It supplies the status bar height in dispatchTouch and is the touch
     * target when config is null.
     */
    private static Context appContext = null;
    /**
     * Static, so it outlives any one instance: setConfig can install it before launch, and the
     * next onCreate reuses it unless it rebuilds it.
     */
    private static KeyInputState config;
    /**
     * Refreshed from DisplayUtils each time an instance is attached to its window. Because it is
     * static, readers see the value from the last attached instance.
     */
    public static int cutoutHeight;
    /**
     * Filled from the SecureKeyManager by the Done handler that attachResultListeners installs,
     * just before the confirm listener runs.
     */
    byte[] inputData;
    byte[] inputKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: a caller that used setTypeInputQwerty puts "o_type_of_input" in the intent, so
        // options are rebuilt from extras even when setConfig installed a state with a helper.
        // Without that extra, a state with a helper is used unchanged.
        final boolean direct = null == config || null == config.getHelper() || getIntent().hasExtra("o_type_of_input");
        if (direct) {
            config = readOptions(getIntent());
        }

        // requestWindowFeature has to run before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while keys are
        // typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        appContext = this;

        if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect.
        if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT){
            // config is non-null here on every path, because it either existed already or
            // readOptions just built it. Example: uiVisibility 0x41 masks to 0x40, so dark status
            // bar icons are requested.
            if(Defines.FLAG_UI_LIGHT_STATUS_BAR == (config.getUiVisibility()&Defines.FLAG_UI_LIGHT_STATUS_BAR)) {
                int flag = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // Short-edges mode lets the window lay out into the display cutout; onAttachedToWindow
        // then records the cutout height.
        if(Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        packageName = getPackageName();

        resources = getResources();
        RelativeLayout content;
        // An "o_name_of_layout" extra holds a layout resource ID and overrides the default, which
        // is looked up by the name zix_custom_input. A result of 0 means neither source gave a
        // layout.
        int viewId = getIntent().getIntExtra("o_name_of_layout", resources.getIdentifier(ZIX_CUSTOM_INPUT , "layout", packageName));
        if (viewId == 0) {
            System.err.println("zix_custom_input layout is not found.");
            content = null;
        } else {
            setContentView(viewId);
            // viewId is reused: it now holds the main layout's ID, and below it is reassigned for
            // the edit view and then the title.
            viewId = resources.getIdentifier(ZIX_MAIN_LAYOUT, "id", packageName);
            if (viewId == 0) {
                content = null;
            } else {
                // The result is taken as a RelativeLayout, so the zix_main_layout view must be
                // one.
                content = findViewById(viewId);
                if (content != null) {
                    if ( Defines.VIEWMODE_KEYPAD == (config.getKeypadViewMode()) )	{ // keypad view mode: touches on the main layout go to the keypad target, edit view hidden
                        // Each touch on the main layout is forwarded to the keypad target. The
                        // touch counts as consumed whenever a target exists.
                        content.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return dispatchTouch(event);
                            }
                        });
                        content.setBackgroundColor(Color.TRANSPARENT);
                        if ((viewId = resources.getIdentifier(ZIX_EDIT_VIEW, "id", packageName)) != 0) {
                            RelativeLayout editView = findViewById(viewId);
                            if ( editView != null )
                                editView.setVisibility(View.GONE);
                        }
                    }

                    // The title view is optional, and an empty or null title leaves the layout's
                    // own text in place.
                    if ((viewId = resources.getIdentifier(ZIX_TITLE, "id", packageName)) != 0 ) {
                        TextView title_bar = findViewById(viewId);
                        if ( title_bar != null ) {
                            String title = config.getTitleText();
                            if (!TextUtils.isEmpty(title))
                                title_bar.setText(title);
                        }
                    }
                }
            }
        }

        // Assigns the field and tests it in one step. A missing layout or main view ends the
        // activity before any controller exists.
        if ((contentLayout = content) == null) {// the layout could not be set up
            finish();
            return;
        }

        // FLAG_FULLSCREEN hides the status bar when the caller set FLAG_UI_NO_INDICATOR in the UI
        // flags.
        if( Defines.FLAG_UI_NO_INDICATOR == (config.getUiVisibility()&Defines.FLAG_UI_NO_INDICATOR) )
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setConfig must come before start() so that the controller starts with the state chosen
        // above.
        keypadController = new KeypadController(this);
        keypadController.setConfig(config);
        keypadController.start();
        // Done and Cancel handlers are attached only when this activity built the state from
        // extras.
        if (direct) {
            attachResultListeners();
        }
    }

    // 직접 실행된 경우: set...() 옵션(o_*)으로 자판 설정을 만든다.
    private static KeyInputState readOptions(Intent intent) {
        // Unset extras fall back to defaults: QWERTY keypad, SHUFFLE_TYPE_EXTEND, max length 0,
        // min length -1, CHECKRULE_NONE, UI flags 0, all switches off and focus index -1. String
        // extras stay null.
        KeyInputState state = new KeyInputState();
        state.setInputType(intent.getIntExtra("o_type_of_input", Defines.KEYPAD_TYPE_QWERTY));
        state.setShuffleType(intent.getIntExtra("o_type_of_shuffle", Defines.SHUFFLE_TYPE_EXTEND));
        state.setMaxLength(intent.getIntExtra("o_length_of_input", 0));
        state.setMinLength(intent.getIntExtra("o_minlength_of_input", -1));
        state.setHintText(intent.getStringExtra("o_text_of_hint"));
        state.setTitleText(intent.getStringExtra("o_text_of_title"));
        state.setInputPolicy(intent.getIntExtra("o_checkrule_of_input", Defines.CHECKRULE_NONE));
        state.setUiVisibility(intent.getIntExtra("o_ui_visibility", 0));
        state.setAutoHidden(intent.getBooleanExtra("o_enable_autohidden", false));
        state.setAutoFocusMove(intent.getBooleanExtra("o_enable_autofocusmove", false));
        state.setAlertMessage(intent.getStringExtra("o_alert_message"));
        state.setProgressEnabled(intent.getBooleanExtra("o_enable_progress", false));
        state.setMixedPattern(intent.getStringExtra("o_mixed_pattern"));
        state.setFocusIndex(intent.getIntExtra("o_focus_idx_of_editlist", -1));
        // Keypad view mode is entered when the view-mode extra equals VIEWMODE_KEYPAD or the
        // transparent switch is on, so setTransparent(intent, true) alone is enough.
        if (Defines.VIEWMODE_KEYPAD == intent.getIntExtra("o_keypad_viewmode", Defines.VIEWMODE_INPUTACTIVITY)
                || intent.getBooleanExtra("o_enable_setTransparent", false)) {
            state.enterKeypadViewMode();
        }
        // Each call makes a new manager; onNewIntent swaps the running one back in so the current
        // session's keys are kept.
        state.setManager(new SecureKeyManager());
        return state;
    }

    // 직접 실행된 경우: 완료는 암호화된 입력을 ins_data/ins_num/ins_key로 돌려주고, 취소는 그냥 닫는다.
    private void attachResultListeners() {
        // The confirm listener is created once and wrapped, so the step below runs before it on
        // every Done tap.
        final View.OnClickListener confirm = new CustomInputConfirmListener(this);
        findViewById(resources.getIdentifier(ZIX_DONE, "id", packageName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecureKeyManager manager = config.getManager();
                // Taps are ignored until the manager reports keyReady, so nothing is captured
                // before a key exists.
                if (!manager.keyReady) {
                    return;
                }
                // Data and key go into this activity's fields before the wrapped confirm listener
                // runs; that listener was given this activity.
                inputData = manager.getEncData();
                inputKey = manager.getKey();
                confirm.onClick(v);
            }
        });
        findViewById(resources.getIdentifier(ZIX_CANCEL, "id", packageName)).setOnClickListener(new CustomInputCancelListener(this));
    }

    /**
     * Installs a state for the next launch or intent. A state with a helper is used as is, unless
     * the intent carries "o_type_of_input".
     */
    public static void setConfig(KeyInputState config) {
        IxCustomInputActivity.config = config;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // keypadController is null when onCreate ended early because a layout was missing.
        if( keypadController != null )
            keypadController.applyLayout(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    private ViewGroup contentLayout;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same test as in onCreate, except that config must already exist here. Options are
        // rebuilt from the new extras, but the SecureKeyManager already running is kept. The Done
        // and Cancel handlers are set again, replacing the old ones.
        if (null == config.getHelper() || intent.hasExtra("o_type_of_input")) {
            SecureKeyManager running = config.getManager();
            config = readOptions(intent);
            config.setManager(running);
            attachResultListeners();
        }
        // Whether or not options were rebuilt, the controller gets the current state and starts
        // again.
        keypadController.setConfig(config);
        keypadController.start();
    }

    @Override
    public void onBackPressed() {
        keypadController.clickCancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and goes to cancelIfIdle. Returning false for other keys leaves
        // them unhandled by this activity.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            keypadController.cancelIfIdle();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Object helper;
        // Tells the keypad target the keypad is done by calling its no-argument onKeypadFinish by
        // name. A target without that method, such as a bare Context, is skipped quietly because
        // every reflection exception is ignored.
        if((helper = getKeypadTarget()) != null) {
            try {
                Method m = helper.getClass().getMethod("onKeypadFinish");
                m.invoke(helper);
            } catch (NoSuchMethodException e) {

            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        }
        // Dropping the static reference keeps a destroyed activity from being held through
        // appContext.
        if(appContext != null) appContext = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the activity with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Synchronized on this activity, so concurrent callers pass text to the controller one at a
     * time.
     */
    public final synchronized void setInputText(String text) {
        keypadController.onInput(text);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        keypadController.refresh();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Measured once the window is attached, and shared with other code through the static
        // field.
        cutoutHeight = DisplayUtils.getCutoutHeight(this);
    }

    /**
     * config wins whenever it exists, even when its helper is null, in which case null is
     * returned. appContext is used only when config is null.
     */
    private static Object getKeypadTarget(){
        if( config != null )
            return config.getHelper();
        else {
            if (appContext != null)
                return appContext;
        }
        return null;
    }

    /**
     * Calls onTouchFromKeypadView(MotionEvent, int) on the target by name, passing the status bar
     * height taken from appContext. It returns true whenever a target exists, even if the method
     * is missing or throws, because those exceptions are swallowed. It returns false only when
     * there is no target, so that case leaves the touch unconsumed.
     */
    static boolean dispatchTouch(MotionEvent event) {
        Object helper;

        if((helper = getKeypadTarget()) != null) {
            try {
                Method m = helper.getClass().getMethod("onTouchFromKeypadView",
                        MotionEvent.class,
                        int.class);
                m.invoke(helper, event, DisplayUtils.getStatusBarHeight(appContext));
            } catch (NoSuchMethodException e) {

            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
            return true;
        } else
            return false;
    }
    public final void startKeypad() {
        keypadController.triggerConfirm();
    }

    public final void stopKeypad() {
        keypadController.storeCurrentResult();
    }

    public static void setTypeInputQwerty(Intent inputActivityIntent) {
        // Writing "o_type_of_input" makes onCreate and onNewIntent rebuild options from extras.
        // SINGLE_TOP with CLEAR_TOP delivers the intent to onNewIntent of an instance already on
        // top, instead of stacking a new one.
        inputActivityIntent.putExtra("o_type_of_input", Defines.KEYPAD_TYPE_QWERTY);
        inputActivityIntent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
    }

    public static void setTypeInputNumber(Intent inputActivityIntent) {
        inputActivityIntent.putExtra("o_type_of_input", Defines.KEYPAD_TYPE_NUMBER);
        inputActivityIntent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
    }

    public static void setInputCheckPolicy(Intent inputActivityIntent, Context appContext, int checkFlag) {
        // Besides the rule flags, stores the given context in the static appContext, which becomes
        // the touch target while config is null.
        IxCustomInputActivity.appContext = appContext;
        inputActivityIntent.putExtra("o_checkrule_of_input", checkFlag);
    }

    public static void setMinLengthOfInput(Intent inputActivityIntent, int minLength) {
        inputActivityIntent.putExtra("o_minlength_of_input", minLength);
    }

    public static void setTextOfHint(Intent inputActivityIntent, String textOfHint) {
        inputActivityIntent.putExtra("o_text_of_hint", textOfHint);
    }

    public static void setLengthOfInput(Intent inputActivityIntent, int length) {
        inputActivityIntent.putExtra("o_length_of_input", length);
    }

    public static void setMaxLengthOfInput(Intent inputActivityIntent, int length) {
        // An alias that writes the same "o_length_of_input" extra, which readOptions reads as the
        // maximum length.
        setLengthOfInput(inputActivityIntent, length);
    }

    public static void setTextOfTitle(Intent inputActivityIntent, String textOfTitle) {
        inputActivityIntent.putExtra("o_text_of_title", textOfTitle);
    }

    public static void setShuffleType(Intent inputActivityIntent, int shuffleType) {
        // Values above MAX_QWERTYPAD_TYPE fall back to SHUFFLE_TYPE_EXTEND. For example, 16 is
        // stored as 0x00, while 15 and negative values pass through unchanged.
        if( Defines.MAX_QWERTYPAD_TYPE < shuffleType )
            inputActivityIntent.putExtra("o_type_of_shuffle", Defines.SHUFFLE_TYPE_EXTEND);
        else
            inputActivityIntent.putExtra("o_type_of_shuffle", shuffleType);
    }

    public static void setCustomLayout(Intent inputActivityIntent, int nameOfLayout) {
        // Takes a layout resource ID, which onCreate inflates instead of zix_custom_input.
        inputActivityIntent.putExtra("o_name_of_layout", nameOfLayout);
    }

    public static void setTransparent(Intent inputActivityIntent, boolean enable) {
        // true makes readOptions enter keypad view mode, the same as passing VIEWMODE_KEYPAD.
        inputActivityIntent.putExtra("o_enable_setTransparent", enable);
    }

    public static void setKeypadViewMode(Intent inputActivityIntent, int mode) {
        // Modes above VIEWMODE_KEYPAD write nothing, so readOptions falls back to
        // VIEWMODE_INPUTACTIVITY. Negative modes are stored as given.
        if( Defines.VIEWMODE_KEYPAD < mode ) return;
        inputActivityIntent.putExtra("o_keypad_viewmode", mode);
    }

    public static void setFocusIdxOfEditList(Intent inputActivityIntent, int index) {
        inputActivityIntent.putExtra("o_focus_idx_of_editlist", index);
    }

    public static void setUiVisibility(Intent inputActivityIntent, int uiflags) {
        inputActivityIntent.putExtra("o_ui_visibility", uiflags);
    }

    public static void setAutoHidden(Intent inputActivityIntent, boolean autohide) {
        inputActivityIntent.putExtra("o_enable_autohidden", autohide);
    }

    public static void setAutoFocusMove(Intent inputActivityIntent, boolean autofocusmove) {
        inputActivityIntent.putExtra("o_enable_autofocusmove", autofocusmove);
    }

    public static void setAlertTitle(Intent inputActivityIntent, String alerttitle) {
        inputActivityIntent.putExtra("o_alert_title", alerttitle);
    }

    public static void setAlertMessage(Intent inputActivityIntent, String message) {
        inputActivityIntent.putExtra("o_alert_message", message);
    }

    public static void setEnableProgress(Intent inputActivityIntent, boolean enableProgress) {
        inputActivityIntent.putExtra("o_enable_progress", enableProgress);
    }

    public static void setMixedInput(Intent inputActivityIntent, String pattern) {
        inputActivityIntent.putExtra("o_mixed_pattern", pattern);
    }

}
