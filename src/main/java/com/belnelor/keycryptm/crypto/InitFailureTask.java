/*
 * Handles a failed key setup: started on its own thread by KeyInitTask, it moves to the UI thread,
 * then either finishes the input activity or closes the keypad, sends the finish notifications
 * with code 0 and clears the helper.
 */
package com.belnelor.keycryptm.crypto;

final class InitFailureTask implements Runnable {
    final KeypadController controller;

    InitFailureTask(KeypadController kc) {
        controller = kc;
    }

    @Override
    public final void run() {
        controller.activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                if (KeypadController.isInInputActivity(controller)) {
                    controller.activity.finish();
                    return;
                }
                controller.close();
                KeypadController.notifyKeypadFinishWithCode(0);
                KeypadController.notifyKeypadFinish();
                KeypadController.clearKeypadHelper();
            }
        });
    }
}
