package com.belnelor.keycryptm;

import android.view.View;

import com.belnelor.keycryptm.crypto.SecureKeyManager;

import java.io.Serializable;

public final class KeyInputState implements Serializable {
    private String title;
    private String prompt;
    private String hintText;
    private String tag;
    private int minLength = 0;
    private int maxLength = -1;
    private int cursorPos;
    private int retryCount = 0;
    private int lastIndex = -1;
    private IxConfigureInputItem[] items;
    private IxKeypadManageHelper helper;
    private int keypadMode = 0;
    private boolean shuffled = false;
    private boolean secure = false;
    private boolean enabled = false;
    private boolean busy = false;
    private View anchorView;
    private boolean visible;
    private int delayMs = 50;
    private boolean vibrate;
    private String keyId;
    private SecureKeyManager manager;
    private int errorCode = 0;
    private int stage;
    private int sequence;
    private String[][] plainPairs;
    private String[][] encPairs;
    private boolean hasPairs = false;
    private boolean allowRetry = true;
    private View overlayView;
    private boolean dismissed;

    public final void setTitle(String s) { title = s; }
    public final void setPrompt(String s) { prompt = s; }
    public final void setHintText(String s) { hintText = s; }
    public final void setMinLength(int i) { minLength = i; }
    public final void setMaxLength(int i) { maxLength = i; }
    public final void setCursorPos(int i) { cursorPos = i; }
    public final void setRetryCount(int i) { retryCount = i; }
    public final void setLastIndex(int i) { lastIndex = i; }
    public final void setItems(IxConfigureInputItem[] ii) { items = ii; }
    public final void setHelper(IxKeypadManageHelper h) { helper = h; }
    public final void setKeypadMode(int i) { keypadMode = i; }
    public final void setShuffled(boolean b) { shuffled = b; }
    public final void setSecure(boolean b) { secure = b; }
    public final void setEnabled(boolean b) { enabled = b; }
    public final void clearBusy() { busy = false; }
    public final void setAnchorView(View v) { anchorView = v; }
    public final void setVisible(boolean b) { visible = b; }
    public final void setOverlayView(View v) { overlayView = v; }
    public final void setDismissed(boolean b) { dismissed = b; }
    public final void setDelayMs(int i) { delayMs = i; }
    public final void setVibrate(boolean b) { vibrate = b; }
    public final void setKeyId(String s) { keyId = s; }
    public final void setManager(SecureKeyManager m) { manager = m; }
    public final void setErrorCode(int i) { errorCode = i; }

    public final String getTitle() { return title; }
    public final String getPrompt() { return prompt; }
    public final String getHintText() { return hintText; }
    public final int getMinLength() { return minLength; }
    public final int getMaxLength() { return maxLength; }
    public final int getCursorPos() { return cursorPos; }
    public final int getRetryCount() { return retryCount; }
    public final int getLastIndex() { return lastIndex; }
    public final IxConfigureInputItem[] getItems() { return items; }
    public final IxKeypadManageHelper getHelper() { return helper; }
    public final int getKeypadMode() { return keypadMode; }
    public final boolean isShuffled() { return shuffled; }
    public final boolean isSecure() { return secure; }
    public final boolean isEnabled() { return enabled; }
    public final View getOverlayView() { return overlayView; }
    public final boolean isDismissed() { return dismissed; }
    public final View getAnchorView() { return anchorView; }
    public final boolean isVisible() { return visible; }
    public final int getDelayMs() { return delayMs; }
    public final boolean isVibrate() { return vibrate; }
    public final String getKeyId() { return keyId; }
    public final SecureKeyManager getManager() { return manager; }
    public final int getErrorCode() { return errorCode; }
    public final void advanceStage() { stage = 1; }
    public final int getStage() { return stage; }
    public final void setSequence(int i) { sequence = i; }
    public final int getSequence() { return sequence; }
    public final void setTag(String s) { tag = s; }
    public final String getTag() { return tag; }
    public final void setAllowRetry(boolean b) { allowRetry = b; }
    public final boolean isAllowRetry() { return allowRetry; }

    public final void setPairs(String[][] plain, String[][] enc) {
        hasPairs = true;
        plainPairs = plain;
        encPairs = enc;
    }

    public final boolean hasPairs() { return hasPairs; }
    public final String[][] getPlainPairs() { return plainPairs; }
    public final String[][] getEncPairs() { return encPairs; }
}
