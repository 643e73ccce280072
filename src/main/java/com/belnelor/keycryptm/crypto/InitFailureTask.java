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
                if (KeypadController.access$2100(controller)) {
                    controller.activity.finish();
                    return;
                }
                controller.close();
                KeypadController.notifyKeypadFinishWithCode(0);
                KeypadController.notifyKeypadFinish();
                KeypadController.access$2300();
            }
        });
    }
}
