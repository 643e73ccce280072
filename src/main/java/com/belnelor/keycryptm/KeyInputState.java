/*
 * A mutable, serializable record of keypad settings: texts shown to the user, length limits, input
 * type and policy, key shuffling, focus moves, extra toolbars, vibration and accessibility labels.
 * Every setter stores its argument as given and every getter returns it unchanged, with no checks
 * between them. It also carries the per-field item array, the managing helper and the
 * SecureKeyManager, so code holding this one object can reach all three.
 */
package com.belnelor.keycryptm;

import android.view.View;

import com.belnelor.keycryptm.crypto.SecureKeyManager;

import java.io.Serializable;

public final class KeyInputState implements Serializable {
    private String alertMessage;
    private String titleText;
    private String hintText;
    private String resourcePrefix;
    /**
     * Starts at 0, with the minimum at -1; nothing here keeps the minimum below the maximum.
     */
    private int maxLength = 0;
    private int minLength = -1;
    private int inputType;
    private int shuffleType = 0;
    /**
     * Stays -1 until set, which is not a valid array position.
     */
    private int focusIndex = -1;
    /**
     * Held by reference, and the getter returns the same array, so changes to its elements are
     * visible to every reader.
     */
    private IxConfigureInputItem[] items;
    private IxKeypadManageHelper helper;
    private int uiVisibility = 0;
    private boolean autoHidden = false;
    private boolean autoFocusMove = false;
    private boolean enterFocusMove = false;
    private boolean busy = false;
    /**
     * Each toolbar View and its enabled flag are separate fields, so setting one does not change
     * the other; the same holds for the bottom toolbar pair.
     */
    private View extraToolbar;
    private boolean extraToolbarEnabled;
    /**
     * Defaults to 50 when setVibrationDuration is never called.
     */
    private int vibrationDuration = 50;
    private boolean progressEnabled;
    private String mixedPattern;
    private SecureKeyManager manager;
    /**
     * A policy of 0 has no rule bits, which SecureKeyManager.classifyInput treats as accepting
     * every character.
     */
    private int inputPolicy = 0;
    /**
     * No setter: stays at 0 until enterKeypadViewMode sets it to Defines.VIEWMODE_KEYPAD, and
     * nothing here sets it back.
     */
    private int keypadViewMode;
    private int backPressAction;
    private String[][] accessibilityLabels;
    private String[][] accessibilityHints;
    /**
     * Only setCustomAccessibility turns this on.
     */
    private boolean customAccessibility = false;
    /**
     * Starts true, unlike the other boolean fields, which all start false.
     */
    private boolean doneButtonEnabled = true;
    private View extraBottomToolbar;
    private boolean extraBottomToolbarEnabled;

    public final void setAlertMessage(String s) { alertMessage = s; }
    public final void setTitleText(String s) { titleText = s; }
    public final void setHintText(String s) { hintText = s; }
    public final void setMaxLength(int i) { maxLength = i; }
    public final void setMinLength(int i) { minLength = i; }
    public final void setInputType(int i) { inputType = i; }
    public final void setShuffleType(int i) { shuffleType = i; }
    public final void setFocusIndex(int i) { focusIndex = i; }
    public final void setItems(IxConfigureInputItem[] ii) { items = ii; }
    public final void setHelper(IxKeypadManageHelper h) { helper = h; }
    public final void setUiVisibility(int i) { uiVisibility = i; }
    public final void setAutoHidden(boolean b) { autoHidden = b; }
    public final void setAutoFocusMove(boolean b) { autoFocusMove = b; }
    public final void setEnterFocusMove(boolean b) { enterFocusMove = b; }
    public final void clearBusy() { busy = false; }
    public final void setExtraToolbar(View v) { extraToolbar = v; }
    public final void setExtraToolbarEnabled(boolean b) { extraToolbarEnabled = b; }
    public final void setExtraBottomToolbar(View v) { extraBottomToolbar = v; }
    public final void setExtraBottomToolbarEnabled(boolean b) { extraBottomToolbarEnabled = b; }
    public final void setVibrationDuration(int i) { vibrationDuration = i; }
    public final void setProgressEnabled(boolean b) { progressEnabled = b; }
    public final void setMixedPattern(String s) { mixedPattern = s; }
    public final void setManager(SecureKeyManager m) { manager = m; }
    public final void setInputPolicy(int i) { inputPolicy = i; }

    public final String getAlertMessage() { return alertMessage; }
    public final String getTitleText() { return titleText; }
    public final String getHintText() { return hintText; }
    public final int getMaxLength() { return maxLength; }
    public final int getMinLength() { return minLength; }
    public final int getInputType() { return inputType; }
    public final int getShuffleType() { return shuffleType; }
    public final int getFocusIndex() { return focusIndex; }
    public final IxConfigureInputItem[] getItems() { return items; }
    public final IxKeypadManageHelper getHelper() { return helper; }
    public final int getUiVisibility() { return uiVisibility; }
    public final boolean isAutoHidden() { return autoHidden; }
    public final boolean isAutoFocusMove() { return autoFocusMove; }
    public final boolean isEnterFocusMove() { return enterFocusMove; }
    public final View getExtraBottomToolbar() { return extraBottomToolbar; }
    public final boolean isExtraBottomToolbarEnabled() { return extraBottomToolbarEnabled; }
    public final View getExtraToolbar() { return extraToolbar; }
    public final boolean isExtraToolbarEnabled() { return extraToolbarEnabled; }
    public final int getVibrationDuration() { return vibrationDuration; }
    public final boolean isProgressEnabled() { return progressEnabled; }
    public final String getMixedPattern() { return mixedPattern; }
    public final SecureKeyManager getManager() { return manager; }
    public final int getInputPolicy() { return inputPolicy; }
    public final void enterKeypadViewMode() { keypadViewMode = Defines.VIEWMODE_KEYPAD; }
    public final int getKeypadViewMode() { return keypadViewMode; }
    public final void setBackPressAction(int i) { backPressAction = i; }
    public final int getBackPressAction() { return backPressAction; }
    public final void setResourcePrefix(String s) { resourcePrefix = s; }
    public final String getResourcePrefix() { return resourcePrefix; }
    public final void setDoneButtonEnabled(boolean b) { doneButtonEnabled = b; }
    public final boolean isDoneButtonEnabled() { return doneButtonEnabled; }

    /**
     * Keeps the caller's arrays, not copies, so later edits show through the getters; the flag
     * turns true even for null arrays and nothing here clears it.
     */
    public final void setCustomAccessibility(String[][] labels, String[][] hints) {
        customAccessibility = true;
        accessibilityLabels = labels;
        accessibilityHints = hints;
    }

    public final boolean hasCustomAccessibility() { return customAccessibility; }
    public final String[][] getAccessibilityLabels() { return accessibilityLabels; }
    public final String[][] getAccessibilityHints() { return accessibilityHints; }
}
