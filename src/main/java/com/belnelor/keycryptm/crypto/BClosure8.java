package com.belnelor.keycryptm.crypto;

import com.belnelor.ixSmart.nsrs.ReportManager;

final class BClosure8 implements Runnable {
    private KeypadController controller;

    BClosure8(KeypadController kc) {
        controller = kc;
    }

    @Override
    public final void run() {
        ReportManager reportManager;
        (reportManager = ReportManager.getInstance(controller.activity.getApplicationContext())).increaseRunCount(ReportManager.SERVICE_TYPE.KEY_MA);
        reportManager.send(ReportManager.SERVICE_TYPE.KEY_MA, ReportManager.MESSAGE_TYPE.SETUP_CNT_MSG);
        reportManager.send(ReportManager.SERVICE_TYPE.KEY_MA, ReportManager.MESSAGE_TYPE.SERVICE_CNT_MSG);
    }
}
