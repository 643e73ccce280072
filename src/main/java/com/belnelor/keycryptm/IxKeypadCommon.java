/*
 * Reports the library's version numbers and strings as fixed constants; nothing is computed or
 * read at run time.
 */
package com.belnelor.keycryptm;

public class IxKeypadCommon {
    private final static String SDK_VERSION = "2.2.1";
    private final static int SDK_VER_INT = 220823;
    /**
     * Joins the version string and the integer with a dot, fixed at compile time.
     */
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

	/**
	 * 최신 버전 값을 가져옵니다.
	 * @return 현재 보안키패드의 버전
	 */
    public static final int getVersion() {
       return 1502;
    }
    
    /**
	 * 최신 버전 문자열을 가져옵니다.
	 * @return 버전 문자열
	 */
    public static final String getVersionString() {
        return "V1.0 1502";
    }
}
