/*
 * Bumps the run count for the KEY_MA service in ReportManager, then sends the setup-count and
 * service-count messages, in that order, so both messages follow the increase.
 */
package com.belnelor.keycryptm.crypto;

import com.belnelor.ixSmart.nsrs.ReportManager;

final class UsageReportTask implements Runnable {
    private KeypadController controller;

    UsageReportTask(KeypadController kc) {
        controller = kc;
    }

    @Override
    public final void run() {
        ReportManager reportManager = ReportManager.getInstance(controller.activity.getApplicationContext());
        reportManager.increaseRunCount(ReportManager.SERVICE_TYPE.KEY_MA);
        reportManager.send(ReportManager.SERVICE_TYPE.KEY_MA, ReportManager.MESSAGE_TYPE.SETUP_CNT_MSG);
        reportManager.send(ReportManager.SERVICE_TYPE.KEY_MA, ReportManager.MESSAGE_TYPE.SERVICE_CNT_MSG);
    }
}
