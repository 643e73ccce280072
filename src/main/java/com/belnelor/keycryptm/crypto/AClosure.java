package com.belnelor.keycryptm.crypto;

final class AClosure implements Runnable {
    private SecureKeyManager manager;

    AClosure(SecureKeyManager m) {
        manager = m;
    }

    @Override
    public final void run() {
        if (!manager.initTrueMessage()) {
            KeypadController keypadController = manager.activity;
            new Thread(new InitFailureTask(keypadController)).start();
            return;
        }
        if (null != manager.handler) {
            manager.handler.sendEmptyMessage(0);
        }
    }
}
