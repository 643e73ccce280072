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

    public final void a(String s) { title = s; }
    public final void b(String s) { prompt = s; }
    public final void c(String s) { hintText = s; }
    public final void a(int i) { minLength = i; }
    public final void b(int i) { maxLength = i; }
    public final void c(int i) { cursorPos = i; }
    public final void d(int i) { retryCount = i; }
    public final void e(int i) { lastIndex = i; }
    public final void a(IxConfigureInputItem[] ii) { items = ii; }
    public final void a(IxKeypadManageHelper h) { helper = h; }
    public final void f(int i) { keypadMode = i; }
    public final void a(boolean b) { shuffled = b; }
    public final void b(boolean b) { secure = b; }
    public final void c(boolean b) { enabled = b; }
    public final void a() { busy = false; }
    public final void a(View v) { anchorView = v; }
    public final void d(boolean b) { visible = b; }
    public final void b(View v) { overlayView = v; }
    public final void e(boolean b) { dismissed = b; }
    public final void g(int i) { delayMs = i; }
    public final void f(boolean b) { vibrate = b; }
    public final void d(String s) { keyId = s; }
    public final void a(SecureKeyManager m) { manager = m; }
    public final void h(int i) { errorCode = i; }

    public final String b() { return title; }
    public final String c() { return prompt; }
    public final String d() { return hintText; }
    public final int e() { return minLength; }
    public final int f() { return maxLength; }
    public final int g() { return cursorPos; }
    public final int h() { return retryCount; }
    public final int i() { return lastIndex; }
    public final IxConfigureInputItem[] j() { return items; }
    public final IxKeypadManageHelper k() { return helper; }
    public final int l() { return keypadMode; }
    public final boolean m() { return shuffled; }
    public final boolean n() { return secure; }
    public final boolean o() { return enabled; }
    public final View p() { return overlayView; }
    public final boolean q() { return dismissed; }
    public final View r() { return anchorView; }
    public final boolean s() { return visible; }
    public final int t() { return delayMs; }
    public final boolean u() { return vibrate; }
    public final String v() { return keyId; }
    public final SecureKeyManager w() { return manager; }
    public final int x() { return errorCode; }
    public final void y() { stage = 1; }
    public final int z() { return stage; }
    public final void i(int i) { sequence = i; }
    public final int A() { return sequence; }
    public final void e(String s) { tag = s; }
    public final String B() { return tag; }
    public final void g(boolean b) { allowRetry = b; }
    public final boolean C() { return allowRetry; }

    public final void a(String[][] plain, String[][] enc) {
        hasPairs = true;
        plainPairs = plain;
        encPairs = enc;
    }

    public final boolean D() { return hasPairs; }
    public final String[][] E() { return plainPairs; }
    public final String[][] F() { return encPairs; }
}
