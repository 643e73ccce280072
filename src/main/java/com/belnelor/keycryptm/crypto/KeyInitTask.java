/*
 * Builds the cipher state through initTrueMessage; on failure it starts InitFailureTask on a new
 * thread, on success it sends message 0 to the progress handler if one is attached.
 */
package com.belnelor.keycryptm.crypto;

final class KeyInitTask implements Runnable {
    private SecureKeyManager manager;

    KeyInitTask(SecureKeyManager m) {
        manager = m;
    }

    @Override
    public final void run() {
        if (!manager.initTrueMessage()) {
            new Thread(new InitFailureTask(manager.activity)).start();
            return;
        }
        if (null != manager.handler) {
            manager.handler.sendEmptyMessage(0);
        }
    }
}
