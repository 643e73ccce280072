package com.belnelor.keycryptm;

public class IxKeypadCommon {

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
