package com.belnelor.keycryptm;

public class IxKeypadCommon {
    private final static String SDK_VERSION = "2.2.1";
    private final static int SDK_VER_INT = 220823;
    private final static String BUILD = SDK_VERSION + "." + SDK_VER_INT;

    public final static int getLibEVersion() {
        return SDK_VER_INT;
    }

    public final static String getLibVersionString() {
        return BUILD;
    }

    public final static int getLibE2EVersion() { return  1701;}

    public final static String getLibE2EVersionString(){
        return "1.0 1701";
    }

}
