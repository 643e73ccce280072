package com.belnelor.ixSmart;

import com.belnelor.keycryptm.SecurityUtil;

/**
 * IxSecure API 
 *
 */
public class IxSecureCommon {

	/**
	 * check rooting
	 * 
	 * @return true=rooting
	 */
	public static boolean checkRooting() {
		// Delegates to SecurityUtil; true means it reports the device as rooted.
		return SecurityUtil.isDeviceRooted();
	}
}
