/*
 * Stand-in for the maker's usage-statistics client (com.belnelor.ixSmart.nsrs.ReportManager),
 * which reports to the maker's server and cannot be had; written from its caller
 * (crypto.UsageReportTask) with only the members it calls. It counts runs per service locally,
 * in memory, and sends nothing.
 */
package com.belnelor.ixSmart.nsrs;

import android.content.Context;

import java.util.EnumMap;

public class ReportManager {
    public enum SERVICE_TYPE { KEY_MA }

    public enum MESSAGE_TYPE { SETUP_CNT_MSG, SERVICE_CNT_MSG }

    private static ReportManager instance;
    private final EnumMap<SERVICE_TYPE, Integer> runCounts = new EnumMap<SERVICE_TYPE, Integer>(SERVICE_TYPE.class);

    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public synchronized void increaseRunCount(SERVICE_TYPE type) {
        Integer n = runCounts.get(type);
        runCounts.put(type, n == null ? 1 : n + 1);
    }

    /** Nothing leaves the device: the count stays here. */
    public void send(SERVICE_TYPE type, MESSAGE_TYPE message) {
    }
}
