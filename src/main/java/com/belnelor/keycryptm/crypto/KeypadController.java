/*
 * Drives an on-screen keypad inside a host activity: it builds the keypad view and its containers,
 * records each key through a SecureKeyManager while the field shows masks, and reports events to a
 * listener. setConfig() must precede start(). The first start() builds the layout under the
 * key_pad_view root; a later call re-targets the existing keypad. Keys flow onInput, processChar,
 * appendMask, updateDisplay, and a delayed reset hides the last revealed character. Deletes, field
 * switches and key readiness arrive through three Handler subclasses. Listener callbacks go by
 * reflection, and the static fields are shared across instances.
 */
package com.belnelor.keycryptm.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belnelor.ixSmart.util.SystemUtil;
import com.belnelor.keycryptm.Defines;
import com.belnelor.keycryptm.IxConfigureInputItem;
import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.IxKeypadManageHelper;
import com.belnelor.keycryptm.KeyInputState;
import com.belnelor.keycryptm.keypad.BaseKeypadView;
import com.belnelor.keycryptm.keypad.ConfirmDialog;
import com.belnelor.keycryptm.keypad.ModeInputView;
import com.belnelor.keycryptm.keypad.NumberKeypadView;
import com.belnelor.keycryptm.keypad.QwertyKeypad;
import com.belnelor.keycryptm.keypad.QwertyKeypad2;
import com.belnelor.keycryptm.keypad.QwertyKeypadView;
import com.belnelor.keycryptm.ui.DisplayUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class KeypadController {

    /**
     * Reports the keypad's height to the listener's public syncViewChangeHeight(int). getMethod
     * finds only public methods, so a listener without one is skipped, and any reflection failure
     * is swallowed.
     */
    private static void syncViewHeight(int totalHeight) {
        Object listener;

        if ((listener = getListenerTarget()) == null) {
            return;
        }
        try {
            Method m = listener.getClass().getMethod("syncViewChangeHeight",
                    int.class);
            m.invoke(listener, totalHeight);
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * Calls onInputChanged(EditText, int) with the field at inputIndex and the new length. It
     * returns early when no field items are set, because the EditText is taken from inputItems.
     */
    private static void notifyInputChanged(int inputIndex, int length) {
        Object listener;

        if ((listener = getListenerTarget()) == null) {
            return;
        }
        if (inputItems == null) {
            return;
        }
        try {
            Method m = listener.getClass().getMethod("onInputChanged",
                    EditText.class, int.class);
            m.invoke(listener, inputItems[inputIndex].getInputBox(), length);
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * Calls the no-argument onKeypadFinish() on the listener. finishWithResult and the slide-down
     * listener call it right after notifyKeypadFinishWithCode, so a listener receives both when it
     * defines both.
     */
    static void notifyKeypadFinish() {
        Object listener;

        if ((listener = getListenerTarget()) == null) {
            return;
        }
        try {
            Method m = listener.getClass().getMethod("onKeypadFinish");
            m.invoke(listener);
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * Passes the finish result code to onKeypadFinish(int): -1 for confirm, 0 for cancel, the slot
     * index from SlideAnimationListener, or Defines.FLAG_DONE_BUTTON from the done-button
     * shortcut.
     */
    static void notifyKeypadFinishWithCode(int resultCode) {
        Object listener;

        if ((listener = getListenerTarget()) == null) {
            return;
        }
        try {
            Method m = listener.getClass().getMethod("onKeypadFinish",
                    int.class);
            m.invoke(listener, resultCode);
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * Tells the listener which field's EditText now has keypad focus, through
     * onFocusEditText(EditText). It needs inputItems to resolve the index.
     */
    private static void notifyFocusEditText(int inputIndex) {
        Object listener;

        if ((listener = getListenerTarget()) == null) {
            return;
        }
        if (inputItems == null) {
            return;
        }
        try {
            Method m = listener.getClass().getMethod("onFocusEditText",
                    EditText.class);
            m.invoke(listener, inputItems[inputIndex].getInputBox());
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * Finishes the close sequence once the slide-down animation ends. finishWithResult passes the
     * result code in as the slot index, so the outcome matches the path taken without an
     * animation.
     */
    final class SlideAnimationListener implements Animation.AnimationListener {
        private final int index;
        private KeypadController outer;

        public SlideAnimationListener(int slotIndex) {
            outer = KeypadController.this;
            index = slotIndex;
        }

        @Override
        public final void onAnimationStart(Animation arg0) {
            // Sets the static animating flag for the length of the slide. Other classes can read
            // it, since it is public.
            animating = true;
        }

        @Override
        public final void onAnimationEnd(Animation arg0) {
            // Views are released only after the animation has played, so the slide-down stays
            // visible. A dedicated input activity is finished with the stored code and its own
            // Intent; otherwise the listener is notified.
            outer.close();
            if (outer.activity instanceof IxCustomInputActivity) {
                Intent data = outer.activity.getIntent();
                outer.activity.setResult(index, data);
                outer.activity.finish();
            } else {
                notifyKeypadFinishWithCode(index);
                notifyKeypadFinish();
            }
            // Drops the static helper so getListenerTarget falls back to currentContext, which
            // release() has already cleared by this point.
            keypadHelper = null;
            animating = false;
        }

        @Override
        public final void onAnimationRepeat(Animation arg0) {

        }

    }

    /**
     * Repeats deletes while the delete key is held. Each message deletes one character, and
     * message 0 re-arms itself 50 ms later. The long-click listener starts the chain, and
     * ACTION_UP removes pending message 0. The activity is held weakly, so once it has been
     * collected, messages do nothing.
     */
    static final class DeleteHandler extends Handler {
        private final WeakReference activityRef;
        private final KeypadController outer;

        DeleteHandler(KeypadController outer, Activity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.outer = outer;
        }

        @Override
        public final void handleMessage(Message msg) {
            Activity activity = (Activity) this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Deletes before looking at msg.what, so a message with any other what value deletes
            // exactly once.
            outer.onDelete();

            switch (msg.what) {
                case 0:
                    if (null != outer.inputHandler) {
                        // The re-send goes through a posted Runnable and is checked against
                        // inputHandler again when it runs.
                        outer.inputHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (null != outer.inputHandler) {
                                    outer.inputHandler.sendEmptyMessage(0);
                                }
                            }
                        }, 50L);
                    }
                    break;
            }
        }
    }

    /**
     * Tracks whether the key manager is ready and shows its state. Message 1 starts a KeyInitTask
     * on a new thread and blocks input through keyReady=false. Message 0 marks keys ready, so
     * onInput stops ignoring presses. progressBarShown picks the feedback: the on-screen
     * ProgressBar, or SecureKeyManager.notifyInitializing.
     */
    static final class ProgressHandler extends Handler {
        private final WeakReference activityRef;
        private SecureKeyManager engine;
        private ProgressBar progressBar;
        private boolean progressBarShown;

        ProgressHandler(Activity activity, SecureKeyManager engine, ProgressBar progressBar, boolean progressBarShown) {
            this.activityRef = new WeakReference<>(activity);
            this.engine = engine;
            this.progressBar = progressBar;
            this.progressBarShown = progressBarShown;
        }

        @Override
        public final void handleMessage(Message msg) {
            Activity activity = (Activity) this.activityRef.get();
            // Ignores messages once the activity is gone or finishing, so a late init result can't
            // touch a dead UI.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            try {
                if (1 == msg.what) {
                    engine.keyReady = false;
                    if (!progressBarShown) {
                        SecureKeyManager.notifyInitializing(true);
                    }
                    new Thread(new KeyInitTask(engine)).start();
                    return;
                }
                if (msg.what == 0) {
                    engine.keyReady = true;
                    if (!progressBarShown) {
                        SecureKeyManager.notifyInitializing(false);
                        return;
                    }
                    // Only reached when a progress bar was configured. start() creates one
                    // whenever isProgressEnabled() is true, which is the same flag passed in as
                    // progressBarShown.
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves keypad focus to the next field. onConfirmKey sends the current field index as
     * msg.what, so message 2 switches to field 3. State 0 means that stepping past the last field
     * finishes with -1.
     */
    static final class SwitchHandler extends Handler {
        private final WeakReference activityRef;
        private final KeypadController outer;

        SwitchHandler(KeypadController outer, Activity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.outer = outer;
        }

        @Override
        public final void handleMessage(Message msg) {
            Activity activity = (Activity) this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            try {
                outer.switchInput(msg.what + 1, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Index of the field being edited in inputItems. It is also the slot passed to
     * engine.storeResult.
     */
    private int inputIndex;
    Activity activity;
    /**
     * Static target for reflective callbacks. It takes precedence over currentContext, and
     * finishing clears it so later callbacks go to the context.
     */
    static IxKeypadManageHelper keypadHelper = null;
    /**
     * Number of characters typed into the current field. It indexes inputBuffer, and the key
     * manager also uses it as a position.
     */
    private int inputLength;
    private int slideUpAnimId;
    private int slideDownAnimId;
    private BaseKeypadView inputView;
    private RelativeLayout inputContainer;
    private RelativeLayout keyRow;
    private RelativeLayout topContainer;
    private RelativeLayout bottomContainer;
    private RelativeLayout bottomBar;
    private RelativeLayout rootLayout;
    /**
     * Per-field settings for the multi-field mode. When null, the keypad runs on a single EditText
     * from the layout, and several methods skip field-specific work.
     */
    private static IxConfigureInputItem[] inputItems;
    /**
     * Display characters for the field, one per typed key: a mask "*", the clear character, or a
     * literal from the mixed pattern. It is sized to the field's maximum length in
     * applyInputConfig.
     */
    private String[] inputBuffer;
    private SecureKeyManager engine;
    private static Context currentContext = null;
    private KeyInputState config;
    /**
     * View ids for the containers that start() creates. inputRowId and keyRowAltId share the value
     * 14, which both topContainer and bottomContainer carry.
     */
    private final int wrapperId;
    private final int topBarId;
    private final int keyRowId;
    private final int inputRowId;
    private final int keyRowAltId;
    /**
     * Optional extra toolbars from the config. They are static, so one controller's release()
     * clears them for any other.
     */
    private static View topView = null;
    private static View bottomView = null;
    private static boolean topViewVisible = false;
    private static boolean bottomViewVisible = false;
    private final int presentMode2;
    private final int initialState;
    /**
     * Display cutout height filled in by loadCutoutHeight, shared statically with other classes.
     */
    public static int cutoutHeight;
    private String packageName;
    private Resources resources;
    private final String customInputKey;
    private final String activityTitleKey;
    private final String mainLayoutKey;
    private final String toolbarLayoutKey;
    private final String titleKey;
    private final String editViewKey;
    private final String editKey;
    private final String doneKey;
    private final String cancelKey;
    private final String doneShKey;
    private final String confirmTitleKey;
    private final String confirmButtonKey;
    private SwitchHandler switchHandler;
    private ProgressHandler progressHandler;
    private DeleteHandler inputHandler;
    private ProgressBar progressBar;
    /**
     * Created on the constructing thread, so the reveal-reset Runnable runs on that thread's
     * Looper, normally the UI thread.
     */
    private Handler handler;
    private Runnable resetRunnable;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Animation animation;
    /**
     * True from the start to the end of a slide-down close animation; set by
     * SlideAnimationListener.
     */
    public static boolean animating = false;

    /**
     * Stores the resource names that later lookups use through getIdentifier. getIdentifier
     * returns 0 for a missing name, so a missing animation leaves its id at 0, and
     * finishWithResult and start() then skip the slide. rootLayout stays null when the activity
     * has no key_pad_view id, and start() needs it in order to add views.
     */
    public KeypadController(Activity activity) {
        this.customInputKey = "zix_custom_input";
        this.activityTitleKey = "zix_activity_default_title";
        this.mainLayoutKey = "zix_main_layout";
        this.toolbarLayoutKey = "zix_toolbar_layout";
        this.titleKey = "zix_title";
        this.editViewKey = "zix_edit_view";
        this.editKey = "zix_edit";
        this.doneKey = "zix_done";
        this.cancelKey = "zix_cancel";
        this.doneShKey = "zix_done_sh";
        this.confirmTitleKey = "zix_alert_confirm_title";
        this.confirmButtonKey = "zix_alert_confirm_button";
        this.handler = new Handler();
        // Runs 1000 ms after a character is revealed. It redraws the field with the mask in place
        // of the clear character. If the field is still empty, it also resets the manager's
        // history.
        this.resetRunnable = new Runnable() {
            @Override
            public final void run() {
                clearIfStart();
                updateDisplay(null);
            }
        };
        this.initialState = 0;
        this.presentMode2 = 1;
        this.wrapperId = 11;
        this.topBarId = 12;
        this.keyRowId = 13;
        this.inputRowId = 14;
        this.keyRowAltId = 14;
        this.activity = activity;
        this.packageName = activity.getPackageName();
        this.resources = activity.getResources();
        this.slideUpAnimId = this.resources.getIdentifier("zix_slide_up", "anim",
                this.packageName);
        this.slideDownAnimId = this.resources.getIdentifier("zix_slide_down",
                "anim", this.packageName);
        int keyPadViewId;
        if ((keyPadViewId = activity.getResources().getIdentifier(
                "key_pad_view", "id", activity.getPackageName())) != 0) {
            this.rootLayout = (RelativeLayout) activity.findViewById(keyPadViewId);
        }
    }

    /**
     * Chooses the keypad implementation from the input type, then the shuffle type. Any input type
     * other than QWERTY and number falls back to QwertyKeypad2, as does an unlisted QWERTY shuffle
     * type. Number pads use ModeInputView for the two listed 4x4 types, passing mode 0 or 1, and
     * NumberKeypadView otherwise.
     */
    private BaseKeypadView createInputView() {
        BaseKeypadView view;
        int shuffleType = this.config.getShuffleType();
        switch (this.config.getInputType()) {
            case Defines.KEYPAD_TYPE_QWERTY: {
                switch (shuffleType) {
                    case Defines.QWERTY_TYPE_GAPKEY_CODE06: {
                        view = new QwertyKeypad(this.activity, Defines.QWERTY_TYPE_GAPKEY_CODE06, this,
                                this.config);
                        break;
                    }
                    case Defines.QWERTY_TYPE_GAPKEY_CODE07: {
                        view = new QwertyKeypad(this.activity, Defines.QWERTY_TYPE_GAPKEY_CODE07, this,
                                this.config);
                        break;
                    }
                    case Defines.SHUFFLE_TYPE_GAPKEY: {
                        view = new QwertyKeypad(this.activity, this,
                                this.config);
                        break;
                    }
                    case Defines.SHUFFLE_TYPE_MARGIN: {
                        view = new QwertyKeypadView(this.activity, this,
                                this.config);
                        break;
                    }
                    default: {
                        view = new QwertyKeypad2(this.activity, this,
                                this.config);
                        break;
                    }
                }
                break;
            }
            case Defines.KEYPAD_TYPE_NUMBER: {
                switch (shuffleType) {
                    case Defines.NUMPAD_TYPE_4x4_01: {
                        view = new ModeInputView(this.activity, this, 0,
                                this.config.getResourcePrefix());
                        break;
                    }
                    case Defines.NUMPAD_TYPE_4x4_03: {
                        view = new ModeInputView(this.activity, this, 1,
                                this.config.getResourcePrefix());
                        break;
                    }
                    default: {
                        view = new NumberKeypadView(this.activity,
                                this.config.getUiVisibility(), this,
                                this.config.getResourcePrefix());
                        break;
                    }
                }
                break;
            }
            default: {
                view = new QwertyKeypad2(this.activity, this, this.config);
                break;
            }
        }
        return view;
    }

    /**
     * Assembles a ready keypad in a fixed order: create, lay out, bind the buttons, attach the
     * EditText, then apply the length and hint settings. The last step needs the buttons, because
     * it sets the done button's enabled state. Any failing step returns null, and callers then
     * finish or leave the container empty.
     */
    private BaseKeypadView buildInputView() {
        final BaseKeypadView inputView = this.createInputView();
        if (this.activity instanceof IxCustomInputActivity) {
            inputView.setInputFlags(this.config.getUiVisibility());
            // Full screen is requested only when the whole no-indicator bit is set in the UI
            // visibility flags.
            if (Defines.FLAG_UI_NO_INDICATOR == (this.config.getUiVisibility() & Defines.FLAG_UI_NO_INDICATOR)) {
                this.activity.getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        inputView.initLayout();
        // Multi-field mode gets detached, code-created buttons; single-field mode binds the
        // buttons found in the activity layout.
        if (this.isItemBased()) {
            if (!this.setupButtons(inputView)) {
                return null;
            }
        } else if (!this.bindViews(inputView)) {
            return null;
        }
        if (!this.attachEditView(inputView)) {
            return null;
        }
        if (!this.applyInputConfig(inputView)) {
            return null;
        }
        inputView.refresh();
        return inputView;
    }

    /**
     * Binds the EditText that receives the masks. In multi-field mode a non-negative focus index
     * from the config replaces inputIndex first, so a rebuild after switchInput targets the new
     * field. The box is then made neither clickable nor focusable, and both listeners hide the
     * system keyboard, so only this keypad feeds it.
     */
    private boolean attachEditView(final BaseKeypadView inputView) {
        int editViewId;
        if (this.isItemBased()) {
            if (inputItems == null) {
                inputView.setInputBox(null);
            } else {
                int targetIndex;
                if ((targetIndex = this.config.getFocusIndex()) >= 0) {
                    this.inputIndex = targetIndex;
                }
                inputView.setInputBox(inputItems[this.inputIndex]
                        .getInputBox());
            }
            if (null == inputView.getInputBox()) {
                return false;
            }
        } else {
            if ((editViewId = this.resources.getIdentifier(
                    this.editKey, "id", this.packageName)) == 0) {
                return false;
            }
            inputView.setInputBox((EditText) this.activity
                    .findViewById(editViewId));
        }
        inputView.getInputBox().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (gainFocus) {
                    // Reads the box through the controller's current inputView when the event
                    // fires, not through the view being built.
                    SystemUtil.hideDefaultKeyboard(activity, KeypadController.this.inputView.getInputBox());
                }
            }
        });
        inputView.getInputBox().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SystemUtil.hideDefaultKeyboard(activity, KeypadController.this.inputView.getInputBox());
            }
        });
        inputView.getInputBox().setClickable(false);
        inputView.getInputBox().setFocusable(false);
        return true;
    }

    /**
     * Always returns true. The buffer is sized to the configured maximum even when that is 0;
     * appendMask then stores nothing. With a minimum of 3, for example, done starts disabled and
     * updateConfirmEnabled enables it at the third character.
     */
    private boolean applyInputConfig(final BaseKeypadView inputView) {
        String hintText;
        if (!TextUtils.isEmpty(hintText = this.config.getHintText())) {
            inputView.getInputBox().setHint(hintText);
        }
        int capacity;
        if ((capacity = this.config.getMaxLength()) != 0) {
            inputView.setCapacity(capacity);
        }
        this.inputBuffer = new String[capacity];
        int requiredCount;
        if ((requiredCount = this.config.getMinLength()) <= 0) {
            inputView.doneButton.setEnabled(true);
        } else {
            inputView.doneButton.setEnabled(false);
        }
        inputView.setRequiredCount(requiredCount);
        return true;
    }

    /**
     * The buttons are never added to a layout. They exist so their listeners can run through
     * performClick from onConfirmKey, clickCancel and cancelIfIdle.
     */
    private boolean setupButtons(final BaseKeypadView inputView) {
        inputView.doneButton = new Button(activity);
        inputView.cancelButton = new Button(activity);
        return attachListeners(inputView);
    }

    /**
     * Fails when the done button is missing. A cancel id whose view can't be found gets a detached
     * Button, so cancel clicks still reach the listener.
     */
    private boolean bindViews(final BaseKeypadView inputView) {
        int doneButtonId;
        if ((doneButtonId = this.resources.getIdentifier(
                this.doneKey, "id", this.packageName)) == 0) {
            return false;
        }
        inputView.doneButton = this.activity.findViewById(doneButtonId);
        if (inputView.doneButton == null) {
            return false;
        }
        int cancelButtonId;
        if ((cancelButtonId = this.resources.getIdentifier(
                this.cancelKey, "id", this.packageName)) != 0) {
            inputView.cancelButton = this.activity
                    .findViewById(cancelButtonId);
            if (inputView.cancelButton == null) {
                inputView.cancelButton = new Button(this.activity.getApplicationContext());
            }
        }
        int confirmShadowId;
        // A shadow view over the done button is only needed when a minimum length and an alert
        // message are both set. Its touch shows the alert, since a disabled done button gets no
        // click.
        if (this.config.getMinLength() > 0
                && !TextUtils.isEmpty(this.config.getAlertMessage())
                && (confirmShadowId = this.resources.getIdentifier(
                        this.doneShKey, "id", this.packageName)) != 0) {
            inputView.doneShView = this.activity.findViewById(confirmShadowId);
            if (inputView.doneShView == null) {
                // With no shadow view in the layout, it adds a 0x0 View at the done button's
                // top-left inside the edit-view layout. applyLayout later resizes it to the
                // button's size.
                View shadowView = new View(this.activity);
                int formLayoutId;
                RelativeLayout parentLayout;
                if ((formLayoutId = this.resources.getIdentifier(
                        this.editViewKey, "id", this.packageName)) != 0
                        && (parentLayout = (RelativeLayout) this.activity
                                .findViewById(formLayoutId)) != null) {
                    doneButtonId = this.resources.getIdentifier(this.doneKey, "id", this.packageName);
                    RelativeLayout.LayoutParams positionParams;
                    (positionParams = new RelativeLayout.LayoutParams(0, 0)).addRule(RelativeLayout.ALIGN_TOP, doneButtonId);
                    positionParams.addRule(RelativeLayout.ALIGN_LEFT, doneButtonId);
                    parentLayout.addView(shadowView, positionParams);
                    inputView.doneShView = shadowView;
                }
            }
        }
        return this.attachListeners(inputView);
    }

    /**
     * Wires done, cancel, confirm, remap and delete. Done and cancel must be non-null here. Remap
     * and delete are optional and depend on the keypad view.
     */
    private boolean attachListeners(final BaseKeypadView inputView) {
        inputView.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // When isDoneButtonEnabled() is false, the click merges the results and reports
                // FLAG_DONE_BUTTON at once. The keypad is not closed.
                if (!KeypadController.this.config.isDoneButtonEnabled()) {
                    keypadHelper.mergeResults();
                    notifyKeypadFinishWithCode(Defines.FLAG_DONE_BUTTON);
                    return;
                }
                // Ignores done while a listener-driven slide animation is still running. This
                // stops a second close from starting mid-slide.
                if (null != animation && !animation.hasEnded()) {
                    return;
                }
                KeypadController.this.onConfirmKey(KeypadController.this.inputIndex);
            }
        });
        if (inputView.doneShView != null) {
            inputView.doneShView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View arg0, final MotionEvent arg1) {
                    // Shows the alert on touch-down only while fewer characters than required are
                    // typed. Returning false lets the touch go on to the views below.
                    switch (arg1.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            BaseKeypadView current = KeypadController.this.inputView;
                            int confirmCount;
                            if (null != current && null != current.doneShView
                                    && (confirmCount = current.getRequiredCount()) > 0
                                    && KeypadController.this.inputLength < confirmCount) {
                                KeypadController.this.showConfirmAlert();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return false;
                }
            });
        }
        inputView.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // Stores what was typed so far before closing, and cancels any pending reveal
                // reset first.
                if (null != inputItems && inputLength > 0) {
                    handler.removeCallbacks(resetRunnable);
                    updateDisplay(null);
                    storeCurrentResult();
                }
                // Back-press action 4 turns cancel into a confirm (-1, which merges the results).
                // Action 2 clears the stored result of the focused field. Any other action
                // finishes with 0, and finishWithResult merges for action 3.
                if (4 == config.getBackPressAction()) {
                    finishWithResult(-1);
                } else {
                    if (2 == config.getBackPressAction() && null != keypadHelper) {
                        keypadHelper.clearResultAt(config.getFocusIndex());
                    }
                    finishWithResult(0);
                }
            }
        });
        // The confirm button is never shown. triggerConfirm clicks it, and its -1 code tells
        // onConfirmKey never to move focus, so it always finishes.
        inputView.confirmButton = new Button(this.activity);
        inputView.confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                KeypadController.this.onConfirmKey(-1);
            }
        });
        if (inputView.remapKey != null) {
            inputView.remapKey.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    KeypadController.this.inputView.remap();
                }
            });
        }
        if (inputView.deleteKey != null) {
            inputView.deleteKey.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    KeypadController.this.onDelete();
                }
            });
            // A long press starts DeleteHandler's repeating chain. Earlier message 0s are removed
            // first, so only one chain runs.
            inputView.deleteKey
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        public final boolean onLongClick(View view) {
                            if (null != inputHandler) {
                                inputHandler.removeMessages(0);
                                inputHandler.sendEmptyMessage(0);
                            }
                            return true;
                        }
                    });
            inputView.deleteKey.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    // Lifting the finger removes the pending repeat message. Returning false keeps
                    // the click and long-click listeners working.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP: {
                            if (null != inputHandler) {
                                inputHandler.removeMessages(0);
                            }
                        }
                    }
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Shows the minimum-length alert, and nothing when no alert message is configured. The title
     * comes from the intent extra o_alert_title, or else from a string resource; if that resource
     * is missing, it logs to stderr and shows nothing. ConfirmDialog is used when it can show.
     * Otherwise a platform AlertDialog needs the button-text resource too.
     */
    private void showConfirmAlert() {
        if (!TextUtils.isEmpty(this.config.getAlertMessage())) {
            final String title = this.config.getAlertMessage();
            String dialogTitle;
            String alertTitle = this.activity.getIntent().getStringExtra("o_alert_title");
            if (!TextUtils.isEmpty(alertTitle)) {
                dialogTitle = alertTitle;
            } else {
                int titleResId;
                if ((titleResId = this.resources
                        .getIdentifier(this.confirmTitleKey, "string",
                                this.packageName)) == 0) {
                    System.err
                            .println("zix_alert_confirm_title string resource is not found.");
                    return;
                }
                dialogTitle = this.resources.getString(titleResId);
            }
            if (ConfirmDialog.canShow(this.activity)) {
                ConfirmDialog dlg = new ConfirmDialog(this.activity);
                dlg.setTitle(dialogTitle);
                dlg.setMessage(title);
                dlg.show();
                return;
            }
            int buttonTextResId;
            if ((buttonTextResId = this.resources
                    .getIdentifier(this.confirmButtonKey, "string",
                            this.packageName)) == 0) {
                System.err
                        .println("zix_alert_confirm_button string resource is not found.");
                return;
            }
            final String buttonText = this.resources.getString(buttonTextResId);
            new AlertDialog.Builder(this.activity).setTitle(dialogTitle)
                    .setMessage(title)
                    .setPositiveButton(buttonText, new DismissClickListener(this)).show();
        }
    }

    /**
     * Multi-field keypad mode versus the single EditText found in the activity layout.
     */
    private boolean isItemBased() {
        return Defines.VIEWMODE_KEYPAD == this.config.getKeypadViewMode();
    }

    /**
     * Handles the confirm and done keys. Any typed input is stored first, so a field switch or
     * finish never loses it. With focus moving on enter, a non-negative code is the current field
     * index, and SwitchHandler moves to code + 1. A code of -1 always finishes with a confirm.
     */
    public final void onConfirmKey(final int code) {
        if (inputItems == null) {
            // Started directly, without field items: the done button returns the result
            this.inputView.doneButton.performClick();
            return;
        }
        if (this.inputLength > 0) {
            handler.removeCallbacks(resetRunnable);
            updateDisplay(null);
            storeCurrentResult();
        }
        if (this.config.isEnterFocusMove() && -1 != code) {
            if (this.switchHandler != null) {
                this.switchHandler.sendEmptyMessage(code);
            }
            return;
        }
        finishWithResult(-1);
    }

    /**
     * Tears down in a set order. Queued field switches are dropped first so none runs on released
     * views. Then the engine is reset, the extra toolbars are detached along with their layout
     * listener, and the static state is cleared. Last, the created containers are unhooked from
     * their parents. Fields like inputView and engine stay set, so close() can still clear history
     * afterwards.
     */
    private void release() {
        if (this.switchHandler != null) {
            this.switchHandler.removeCallbacksAndMessages(null);
            this.switchHandler = null;
        }
        this.engine.reset();
        if (topView != null) {
            if (null != (ViewGroup) topView.getParent()) {
                ((ViewGroup) topView.getParent())
                        .removeView(topView);
            }
            topView.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
            topView = null;
        }
        if (bottomView != null) {
            if (null != (ViewGroup) bottomView.getParent()) {
                ((ViewGroup) bottomView.getParent())
                        .removeView(bottomView);
            }
            bottomView.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
            bottomView = null;
        }
        this.layoutListener = null;
        this.progressHandler = null;
        inputItems = null;
        currentContext = null;
        topViewVisible = false;
        bottomViewVisible = false;
        if (this.inputView != null && null != (ViewGroup) this.inputView.getParent()) {
            ((ViewGroup) this.inputView.getParent())
                    .removeView(this.inputView);
        }
        if (this.inputContainer != null
                && null != (ViewGroup) this.inputContainer.getParent()) {
            ((ViewGroup) this.inputContainer.getParent())
                    .removeView(this.inputContainer);
        }
        if (this.keyRow != null && null != (ViewGroup) this.keyRow.getParent()) {
            ((ViewGroup) this.keyRow.getParent()).removeView(this.keyRow);
        }
        if (this.bottomBar != null
                && null != (ViewGroup) this.bottomBar.getParent()) {
            ((ViewGroup) this.bottomBar.getParent()).removeView(this.bottomBar);
        }
        this.inputContainer = null;
        this.keyRow = null;
        this.topContainer = null;
        this.bottomContainer = null;
        this.bottomBar = null;
    }

    /**
     * Must be set before start(), since nearly every method reads config.
     */
    public final void setConfig(KeyInputState config) {
        this.config = config;
    }

    private void setInputType(int type) {
        this.config.setInputType(type);
    }

    private void setInputPolicy(int mode) {
        this.config.setInputPolicy(mode);
    }

    private void setMinLength(int length) {
        this.config.setMinLength(length);
    }

    private void setMaxLength(int length) {
        this.config.setMaxLength(length);
    }

    /**
     * Shuffle types above MAX_QWERTYPAD_TYPE all collapse to SHUFFLE_TYPE_EXTEND.
     */
    private void setShuffleType(int type) {
        if (Defines.MAX_QWERTYPAD_TYPE < type) {
            this.config.setShuffleType(Defines.SHUFFLE_TYPE_EXTEND);
        } else {
            this.config.setShuffleType(type);
        }
    }

    /**
     * Sets the config's focus index, which attachEditView reads on the next rebuild to choose the
     * field.
     */
    private void setFieldOption(int option) {
        this.config.setFocusIndex(option);
    }

    /**
     * Saves the manager's current input into the result slot of the current field. Before start()
     * sets the engine this does nothing.
     */
    public final void storeCurrentResult() {
        if (this.engine == null) {
            return;
        }
        this.engine.storeResult(this.inputIndex);
    }

    /**
     * Records one typed key. The per-position input type is noted with the current length as
     * position. Beyond the mixed pattern, or without one, the key is masked with "*"; inside the
     * pattern, processTypedChar chooses between mask, clear char and literal.
     */
    private void processChar(String c) {
        SecureKeyManager.setInputTypeFor(c, this.inputLength, this.config.getFocusIndex());
        String mixedPattern;
        if (!TextUtils.isEmpty(mixedPattern = this.config.getMixedPattern()) && this.inputLength < mixedPattern.length()) {
            this.processTypedChar(mixedPattern.substring(this.inputLength, this.inputLength + 1), c);
            return;
        }
        this.appendMask("*");
        this.engine.commitInput(c, this.config.getVibrationDuration());
    }

    // Letters in the key id pattern mask the typed character, digits show it,
    // any other pattern character is inserted as-is before the typed one.
    private void processTypedChar(String first, String typedChar) {
        // Example for pattern "99-9" at length 2: '-' is neither a digit nor in 'A'..'z', so "-"
        // is stored and committed and the length becomes 3. The loop then reads '9', shows the
        // typed char and stops, giving "12-3". The range 'A'..'z' also holds the six ASCII
        // characters between 'Z' and 'a', and these mask as well.
        while (true) {
            char firstChar;
            if ((firstChar = first.charAt(0)) < 'A' || firstChar > 'z') {
                if (firstChar >= '0' && firstChar <= '9') {
                    this.appendMask(typedChar);
                    this.engine.commitInput(typedChar, this.config.getVibrationDuration());
                    break;
                }
                this.appendMask(first);
                this.engine.commitInput(first, this.config.getVibrationDuration());
                // A literal that fills the buffer ends the loop, so the typed character is not
                // recorded.
                if (this.inputLength >= this.inputBuffer.length) {
                    break;
                }
                // Past the end of the pattern, the typed character falls back to a plain mask.
                if (this.inputLength >= this.config.getMixedPattern().length()) {
                    this.appendMask("*");
                    this.engine.commitInput(typedChar, this.config.getVibrationDuration());
                    break;
                }
                first = this.config.getMixedPattern().substring(this.inputLength, this.inputLength + 1);
            } else {
                this.appendMask("*");
                this.engine.commitInput(typedChar, this.config.getVibrationDuration());
                break;
            }
        }
    }

    /**
     * Drops the character once the buffer is full. This keeps inputLength from ever exceeding the
     * buffer length, which updateDisplay and onDelete rely on.
     */
    private void appendMask(String c) {
        if (this.inputBuffer.length <= this.inputLength) {
            return;
        }
        this.inputBuffer[this.inputLength] = c;
        ++this.inputLength;
        this.updateConfirmEnabled(this.inputLength);
    }

    /**
     * Removes the last character. An empty field is just cleared. Otherwise the pending reveal is
     * cancelled and the manager is told to drop history at the old length, before the decrement,
     * and to clear the type at the last position. The buffer is then blanked from the new length
     * on, and the field is redrawn with masks.
     */
    public final void onDelete() {
        if (this.inputLength <= 0) {
            this.inputView.getInputBox().setText("");
            return;
        }
        this.handler.removeCallbacks(this.resetRunnable);
        this.engine.removeHistoryAt(this.inputLength);
        SecureKeyManager.setInputTypeFor(null, this.inputLength - 1, this.config.getFocusIndex());
        --this.inputLength;
        this.updateConfirmEnabled(this.inputLength);
        int i = this.inputLength;
        while (i < this.inputBuffer.length) {
            this.inputBuffer[i] = "";
            ++i;
        }
        this.engine.deleteInput(this.config.getVibrationDuration());
        notifyInputChanged(this.inputIndex, this.inputLength);
        this.updateDisplay(null);
    }

    /**
     * Rebuilds the field text from the buffer, and c replaces the last entry when given. Buffer
     * ["*","*","*"] with c "7" shows "**7", and the reset Runnable later calls with null to show
     * "***". The cursor goes to the end.
     */
    private void updateDisplay(String c) {
        StringBuilder builder = new StringBuilder();
        if (this.inputLength != 0) {
            for (int i = 0; i < this.inputLength - 1; ++i) {
                builder.append(this.inputBuffer[i]);
            }
            if (c == null) {
                builder.append(this.inputBuffer[this.inputLength - 1]);
            } else {
                builder.append(c);
            }
        }
        if (null != this.inputView.getInputBox()) {
            this.inputView.getInputBox().setText(builder.toString());
            this.inputView.getInputBox().setSelection(this.inputLength);
        }
    }

    /**
     * Only applies when a minimum length is set. Done is enabled exactly while the length is at
     * least that minimum.
     */
    private void updateConfirmEnabled(int length) {
        int confirmCount;
        if (null == this.inputView.doneButton || (confirmCount = this.inputView.getRequiredCount()) <= 0) {
            return;
        }
        if (length >= confirmCount) {
            this.inputView.doneButton.setEnabled(true);
        } else {
            this.inputView.doneButton.setEnabled(false);
        }
    }

    /**
     * Closes the keypad with a result code. Results merge on -1, and on other codes only for
     * back-press action 3. With a slide-down animation, all later steps move to
     * SlideAnimationListener after the slide. Otherwise it releases now and either finishes the
     * input activity or notifies the listener.
     */
    private void finishWithResult(int resultCode) {
        if (keypadHelper != null) {
            if (-1 == resultCode) {
                keypadHelper.mergeResults();
            } else if (3 == this.config.getBackPressAction()) {
                keypadHelper.mergeResults();
            }
        }
        if (this.slideDownAnimId > 0) {
            startSlideAnimation(this.slideDownAnimId,
                    new SlideAnimationListener(resultCode));
            return;
        }
        this.close();
        if (this.activity instanceof IxCustomInputActivity) {
            Intent data = this.activity.getIntent();
            this.activity.setResult(resultCode, data);
            this.activity.finish();
            return;
        }
        notifyKeypadFinishWithCode(resultCode);
        notifyKeypadFinish();
        keypadHelper = null;
    }

    /**
     * Only an animation with a listener is kept in animation. The slide-up, started without one,
     * doesn't block the hasEnded() checks in the button handlers.
     */
    private void startSlideAnimation(int animResId, Animation.AnimationListener listener) {
        if (listener == null) {
            this.rootLayout.startAnimation(AnimationUtils.loadAnimation(this.activity, animResId));
            return;
        }
        this.animation = AnimationUtils.loadAnimation(this.activity, animResId);
        this.animation.setAnimationListener(listener);
        this.rootLayout.startAnimation(this.animation);
    }

    /**
     * The first call, with no inputContainer yet, builds the container stack under rootLayout,
     * creates the handlers and keypad view, and sets up progress and height reporting. A later
     * call reuses the views. It may reinitialize the manager, then switches to the configured
     * focus field after saving the current input. The statics read here are shared with every
     * other instance.
     */
    public final void start() {
        topView = config.getExtraToolbar();
        topViewVisible = config.isExtraToolbarEnabled();
        bottomView = config.getExtraBottomToolbar();
        bottomViewVisible = config.isExtraBottomToolbarEnabled();
        currentContext = activity;
        inputItems = config.getItems();
        if (inputContainer != null) {
            // Reinitializes the manager only when isDoneButtonEnabled() is false.
            if (!config.isDoneButtonEnabled()) {
                engine = config.getManager();
                SecureKeyManager.setActiveHelper(keypadHelper);
                engine.setActivity(this);
                engine.clearHistory();
                engine.ensureHistory();
                engine.ensureSalt();
                progressHandler = new ProgressHandler(activity, engine, progressBar, config.isProgressEnabled());
                engine.attachHandler(progressHandler);
                if (inputItems != null) {
                    SecureKeyManager.allocateResults(inputItems.length);
                }
            }
            SecureKeyManager.setActiveHelper(config.getHelper());
            int mergeIndex;
            if ((mergeIndex = config.getFocusIndex()) >= 0) {
                if (inputLength > 0) {
                    handler.removeCallbacks(resetRunnable);
                    updateDisplay(null);
                    storeCurrentResult();
                }
                switchInput(mergeIndex, 0);
            }
        } else {
            keypadHelper = config.getHelper();
            engine = config.getManager();
            SecureKeyManager.setActiveHelper(keypadHelper);
            engine.setActivity(this);
            inputContainer = new RelativeLayout(this.activity);
            inputContainer.setId(wrapperId);
            RelativeLayout.LayoutParams viewParams;
            (viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.ABOVE, inputRowId);
            inputContainer.setLayoutParams(viewParams);
            keyRow = new RelativeLayout(this.activity);
            keyRow.setId(keyRowId);
            viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            viewParams.addRule(RelativeLayout.ALIGN_TOP, wrapperId);
            viewParams.addRule(RelativeLayout.ALIGN_BOTTOM, wrapperId);
            keyRow.setLayoutParams(viewParams);
            topContainer = new RelativeLayout(this.activity);
            topContainer.setId(keyRowAltId);
            viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            viewParams.addRule(RelativeLayout.ABOVE, wrapperId);
            topContainer.setLayoutParams(viewParams);
            // The extra-toolbar containers take their touches through ConsumeTouchListener, so
            // touches there don't pass to views behind.
            topContainer.setOnTouchListener(new ConsumeTouchListener(this));
            bottomContainer = new RelativeLayout(this.activity);
            bottomContainer.setId(keyRowAltId);
            viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomContainer.setLayoutParams(viewParams);
            bottomContainer.setOnTouchListener(new ConsumeTouchListener(this));
            // bottomBar fills the whole parent and is added last, so it lies on top of the other
            // containers. It is disabled and handed to the keypad view with keyRow.
            bottomBar = new RelativeLayout(this.activity);
            bottomBar.setId(topBarId);
            viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bottomBar.setLayoutParams(viewParams);
            rootLayout.addView(inputContainer);
            rootLayout.addView(keyRow);
            rootLayout.addView(topContainer);
            rootLayout.addView(bottomContainer);
            rootLayout.addView(bottomBar);
            if (slideUpAnimId > 0) {
                startSlideAnimation(slideUpAnimId, null);
            }
            inputLength = 0;
            inputIndex = 0;
            // Fresh manager history and salt before the first key. The handlers must exist before
            // buildInputView, because the delete key's long press uses inputHandler.
            engine.clearHistory();
            engine.ensureHistory();
            engine.ensureSalt();
            inputHandler = new DeleteHandler(this, activity);
            switchHandler = new SwitchHandler(this, activity);
            inputView = buildInputView();
            // A keypad that can't be built closes at once with a cancel result (0).
            if (inputView == null) {
                finishWithResult(0);
                return;
            }
            inputContainer.addView(inputView);
            bottomBar.setEnabled(false);
            inputView.setContainers(bottomBar, keyRow);
            // Input type 0 enables the key row and type 1 disables it. Other types leave it as it
            // is.
            if (0 == config.getInputType()) {
                keyRow.setEnabled(true);
            } else if (1 == config.getInputType()) {
                keyRow.setEnabled(false);
            }
            if (config.isProgressEnabled()) {
                // The spinner is square, an eighth of the screen width: 135 px on a 1080 px
                // screen. It sits 180 px above the keypad, or 90 px above the top toolbar when
                // that is shown.
                ProgressBar progressBar = new ProgressBar(this.activity,
                        null,
                        android.R.attr.progressBarStyleSmall);
                progressBar.setIndeterminate(true);
                DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
                viewParams = new RelativeLayout.LayoutParams(metrics.widthPixels / 8,
                        metrics.widthPixels / 8);
                viewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (hasTopView()) {
                    viewParams.addRule(RelativeLayout.ABOVE, topContainer.getId());
                    viewParams.bottomMargin = metrics.widthPixels / 6 / 2;
                } else {
                    viewParams.addRule(RelativeLayout.ABOVE, inputContainer.getId());
                    viewParams.bottomMargin = metrics.widthPixels / 6;
                }
                progressBar.setLayoutParams(viewParams);
                this.progressBar = progressBar;
                rootLayout.addView(this.progressBar);
            }
            // Attached to the manager, which signals readiness through it. onInput ignores keys
            // until message 0 sets keyReady.
            progressHandler = new ProgressHandler(this.activity, this.engine, this.progressBar, this.config.isProgressEnabled());
            this.engine.attachHandler(this.progressHandler);
            if (inputItems != null) {
                SecureKeyManager.allocateResults(inputItems.length);
            }
            // The usage report task runs on its own thread, and only when SystemUtil reports
            // network access.
            if (SystemUtil.checkNetWorkEnable(activity.getApplicationContext())) {
                new Thread(new UsageReportTask(this)).start();
            }
            this.attachViews();
            if (inputItems != null) {
                notifyFocusEditText(this.inputIndex);
            }
            this.inputView.refresh();
            // Stops here if release() has already cleared the shared context, so no height sync or
            // context callback reaches a closed keypad.
            if (currentContext == null) {
                return;
            }
            // With extra toolbars, the height can only be measured after layout, so a one-shot
            // layout listener reports it. Without them, the keypad's own totalHeight is sent now.
            if (hasTopView() || hasBottomView()) {
                this.createLayoutListener();
                this.registerLayoutListener();
            } else {
                syncViewHeight(this.inputView.totalHeight);
            }
            Object listener;
            if ((listener = getListenerTarget()) != null) {
                // Gives the listener the hosting activity through setCurrentInputContext(Context),
                // if it defines it.
                try {
                    Method m = listener.getClass().getMethod("setCurrentInputContext",
                            Context.class);
                    m.invoke(listener, this.activity);
                } catch (NoSuchMethodException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }
    }

    /**
     * Resizes the done-button shadow to the done button's current size. That size is only known
     * after layout, so the host calls this afterwards. In portrait on KitKat and later, the
     * immersive-sticky flag is added to the decor view's flags, and onKeypadCreate() is called.
     * Landscape skips both.
     */
    public final void applyLayout(boolean isOrientationPortrait) {
        if (inputView != null && null != inputView.doneShView) {
            ViewGroup.LayoutParams layoutParams;
            (layoutParams = inputView.doneShView.getLayoutParams()).width = inputView.doneButton.getWidth();
            layoutParams.height = inputView.doneButton.getHeight();
            inputView.doneShView.setLayoutParams(layoutParams);
        }
        View view = this.activity.getWindow().getDecorView();
        if (isOrientationPortrait) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int visibility = view.getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
            Object listener;
            if ((listener = getListenerTarget()) != null) {
                try {
                    Method m = listener.getClass().getMethod("onKeypadCreate");
                    m.invoke(listener);
                } catch (NoSuchMethodException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }
    }

    public final void refresh() {
        if (this.inputView == null) {
            return;
        }
        this.inputView.refresh();
    }

    /**
     * Resets the manager's history only while nothing is typed, so a reveal reset never discards
     * existing input.
     */
    private void clearIfStart() {
        if (this.inputLength == 0) {
            this.engine.clearHistory();
            this.engine.ensureHistory();
        }
    }

    /**
     * Moves focus to field nextIndex. Results are merged, the field's settings are copied into
     * config, and the keypad is rebuilt. The focus index is set before the rebuild, so
     * attachEditView binds the new field's box. Past the last field, for example index 3 of 3
     * fields, an auto move (state 1) stops unless auto-hide is on. Otherwise the keypad finishes
     * with -1.
     */
    private void switchInput(int nextIndex, int state) {
        if (nextIndex < 0) {
            return;
        }
        if (inputItems != null && nextIndex < inputItems.length) {
            keypadHelper.mergeResults();
            this.engine.attachHandler(this.progressHandler);
            if (inputItems != null) {
                SecureKeyManager.initResultItem(nextIndex);
            }
            if (inputItems != null) {
                this.setFieldOption(nextIndex);
                this.setInputType(inputItems[nextIndex].getInputType());
                this.setShuffleType(inputItems[nextIndex].getShuffleType());
                this.setInputPolicy(inputItems[nextIndex].getInputPolicy());
                this.setMinLength(inputItems[nextIndex].getMinLength());
                this.setMaxLength(inputItems[nextIndex].getMaxLength());
            }
            this.rebuildInputView();
            this.inputLength = 0;
            this.inputIndex = nextIndex;
            this.engine.clearHistory();
            this.engine.ensureHistory();
            if (inputItems != null) {
                notifyFocusEditText(nextIndex);
            }
            return;
        }
        if (1 == state && !this.config.isAutoHidden()) {
            return;
        }
        finishWithResult(-1);
    }

    // Callbacks go to the keypad helper when set, otherwise to the hosting context.
    private static Object getListenerTarget() {
        if (keypadHelper != null) {
            return keypadHelper;
        }
        if (currentContext != null) {
            return currentContext;
        }
        return null;
    }

    /**
     * Swaps the keypad for one built from the current config. If the build fails, the container is
     * left without a keypad view. For input type 0, the new keypad's remap key is clicked at once,
     * so that keypad must supply one. Toolbars and height reporting are set up again.
     */
    private void rebuildInputView() {
        if (this.inputContainer != null) {
            this.inputContainer.removeView(this.inputView);
        }
        this.inputView = this.buildInputView();
        if (this.inputView == null) {
            return;
        }
        if (this.inputContainer != null) {
            this.inputContainer.addView(this.inputView);
        }
        this.bottomBar.setEnabled(false);
        this.inputView.setContainers(this.bottomBar, this.keyRow);
        if (0 == this.config.getInputType()) {
            this.keyRow.setEnabled(true);
            this.inputView.remapKey.performClick();
        } else if (1 == this.config.getInputType()) {
            this.keyRow.setEnabled(false);
        }
        this.attachViews();
        if (hasTopView() || hasBottomView()) {
            this.createLayoutListener();
            this.registerLayoutListener();
        } else {
            syncViewHeight(this.inputView.totalHeight);
        }
    }

    /**
     * Moves each shown toolbar view from any previous parent into its container. A view can have
     * only one parent, so it must be detached first.
     */
    private void attachViews() {
        if (hasTopView()) {
            if (null != (ViewGroup) topView.getParent()) {
                ((ViewGroup) topView.getParent()).removeView(topView);
            }
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.topContainer.addView(topView, viewParams);
        }
        if (hasBottomView()) {
            if (null != (ViewGroup) bottomView.getParent()) {
                ((ViewGroup) bottomView.getParent()).removeView(bottomView);
            }
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.bottomContainer.addView(bottomView, viewParams);
        }
    }

    /**
     * The listener sums the keypad height and the toolbar heights, reports the total once, then
     * unregisters itself from both toolbars. Below Jelly Bean only the older deprecated removal
     * call exists.
     */
    private void createLayoutListener() {
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public final void onGlobalLayout() {
                if (null != inputView) {
                    int height = inputView.totalHeight;
                    if (null != topView) {
                        height += topView.getHeight();
                    }
                    if (null != bottomView) {
                        height += bottomView.getHeight();
                    }
                    syncViewHeight(height);
                }
                if (null != topView) {
                    if (Build.VERSION_CODES.JELLY_BEAN > Build.VERSION.SDK_INT) {
                        topView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        topView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
                if (null != bottomView) {
                    if (Build.VERSION_CODES.JELLY_BEAN > Build.VERSION.SDK_INT) {
                        bottomView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        bottomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        };
    }

    /**
     * Registers on the top toolbar when it is shown, otherwise on the bottom one. One registration
     * is enough, since the listener reads both heights.
     */
    private void registerLayoutListener() {
        if (hasTopView()) {
            if (this.layoutListener != null) {
                topView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            }
        } else if (hasBottomView() && this.layoutListener != null) {
            bottomView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
    }

    private static boolean hasTopView() {
        return topViewVisible && topView != null;
    }

    private static boolean hasBottomView() {
        return bottomViewVisible && bottomView != null;
    }

    /**
     * Entry point for every key press; synchronized, so presses are handled one at a time. Keys
     * are ignored until the manager is ready and once the field's maximum (or the keypad capacity)
     * is reached. A positive code from classifyInput rejects the key and is reported through
     * inputViolationOccured(int).
     */
    public final synchronized void onInput(String keyCode) {
        if (this.engine == null) {
            return;
        }
        if (!this.engine.keyReady) {
            return;
        }
        if (inputItems != null) {
            if (this.inputLength == inputItems[this.inputIndex].getMaxLength()) {
                return;
            }
        } else if (this.inputLength >= this.inputView.getCapacity()) {
            return;
        }
        int errorCode;
        if ((errorCode = this.engine.classifyInput(inputItems, keyCode, this.inputIndex,
                this.inputLength,
                this.config.getInputPolicy())) > 0) {
            Object listener;
            if ((listener = getListenerTarget()) != null) {
                try {
                    Method m = listener.getClass().getMethod("inputViolationOccured", int.class);
                    m.invoke(listener, errorCode);
                } catch (NoSuchMethodException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
            return;
        }
        // The key that fills the field is masked at once instead of revealed, and the field is
        // stored right away. With auto focus move, switchInput(state 1) then goes to the next
        // field.
        if (inputItems != null && this.inputLength == inputItems[this.inputIndex].getMaxLength() - 1) {
            this.processChar(keyCode);
            notifyInputChanged(this.inputIndex, this.inputLength);
            this.handler.removeCallbacks(this.resetRunnable);
            this.clearIfStart();
            this.updateDisplay((String) null);
            this.storeCurrentResult();
            if (this.config.isAutoFocusMove()) {
                this.switchInput(this.inputIndex + 1, 1);
            }
            return;
        }
        // Any other key is shown in clear for 1000 ms. Each new key restarts that timer, so only
        // the latest character is visible.
        this.processChar(keyCode);
        this.updateDisplay(keyCode);
        this.handler.removeCallbacks(this.resetRunnable);
        this.handler.postDelayed(this.resetRunnable, 1000L);
        notifyInputChanged(this.inputIndex, this.inputLength);
    }

    /**
     * Confirms through the hidden confirm button unless a listener-driven slide is running.
     */
    public final void triggerConfirm() {
        if (animation != null && !animation.hasEnded()) {
            return;
        }
        inputView.confirmButton.performClick();
    }

    /**
     * Clicks cancel without the animation check that cancelIfIdle makes.
     */
    public final void clickCancel() {
        this.inputView.cancelButton.performClick();
    }

    public final void cancelIfIdle() {
        if (animation != null && !animation.hasEnded()) {
            return;
        }
        inputView.cancelButton.performClick();
    }

    /**
     * Reads from the current field's item, so it needs multi-field mode.
     */
    public final boolean isGapBackgroundEnabled() {
        return inputItems[this.inputIndex].getEnableGapBackgroundImage();
    }

    public final boolean isGapImageEnabled() {
        return inputItems[this.inputIndex].getEnableGapImage();
    }

    /**
     * Stores the height in the static cutoutHeight, overwriting any value set by another instance.
     */
    public final void loadCutoutHeight() {
        if (this.activity != null) {
            cutoutHeight = DisplayUtils.getCutoutHeight(this.activity);
        }
    }

    /**
     * History is cleared after release(), which leaves engine set.
     */
    public final void close() {
        this.release();
        this.engine.clearHistory();
    }

    /**
     * Vibrates for duration milliseconds at amplitude 1, the weakest non-zero setting. Durations
     * of zero or less, and devices below Android Q, get no vibration.
     */
    public final void vibrate(int duration) {
        if (duration <= 0) return;

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, 0x1));
        }
    }

    /**
     * True when the controller runs inside IxCustomInputActivity. Closing that activity ends in
     * setResult and finish, not in listener callbacks.
     */
    static boolean isInInputActivity(KeypadController controller) {
        return controller.activity instanceof IxCustomInputActivity;
    }

    /**
     * Forces later callbacks to fall back to currentContext.
     */
    static void clearKeypadHelper() {
        keypadHelper = null;
    }

}
