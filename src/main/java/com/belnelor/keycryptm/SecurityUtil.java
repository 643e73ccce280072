/*
 * Offers static helpers: a root check that first tries to run su and then probes known su paths,
 * and random index arrays drawn from one SecureRandom, either a permutation or values in 0..19.
 * Instances only hold a context and public fields that callers fill in.
 */
package com.belnelor.keycryptm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Vector;

public final class SecurityUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	private Context context = null;

	public Intent intent = null;
    public int maxInputLength = 0;
    public String packageName = null;
    public Resources resources = null;

	public SecurityUtil(Context context) {
		this.context = context;
	}

	protected final Context getContext() {
		return this.context;
	}

	/**
	 * Returns true as soon as starting su succeeds, destroying that process at once. If starting
	 * it throws, returns true only when one of the listed paths exists as a regular file, and
	 * false otherwise.
	 */
	public static boolean isDeviceRooted() {
		try {
			Runtime.getRuntime().exec("su").destroy();
			return true;
		}
		catch (Exception ex) {
            boolean rootedFlag = false;

			ArrayList<String> arrFilePath = new ArrayList<String>();
			// Paths under the system root directory, for example /system/bin/su when that root is
			// /system.
			String baseFilePath = Environment.getRootDirectory().getPath().trim();

			arrFilePath.add(baseFilePath + "/bin/su");
			arrFilePath.add(baseFilePath + "/xbin/su");
			arrFilePath.add(baseFilePath + "/sbin/su");
			arrFilePath.add("/system/app/superuser.apk");
			arrFilePath.add("/data/data/com.noshufou.android.su");

            for (String path : arrFilePath) {
                File file = new File(path);

                if (file.exists() && file.isFile()) {
                    rootedFlag = true;
                    break;
                }
            }
			
			return rootedFlag;
		}
	}

	// Values in 0..19, repeats allowed
	private static int[] randomIntArray(int size) {
		int[] randomIntegers = new int[size];
		for (int i = 0; i < size; i++) {
			randomIntegers[i] = RANDOM.nextInt(20);
		}
		return randomIntegers;
	}

	/**
	 * 113: random permutation of 0..size-1, 114: random values in 0..19,
	 * any other kind: null.
	 */
	public static int[] getRandomPermutation(int keypadKind, int size) {
		if (keypadKind == 113) {
			Vector<Integer> vecBase = new Vector<Integer>();
			Vector<Integer> vecBuf = new Vector<Integer>();

			for (int i = 0; i < size; i++) {
				vecBase.add(Integer.valueOf(i));
			}

			// Draw without repetition: the picked slot is refilled from the shrinking tail
			for (int nLoop = 0; nLoop < size; nLoop++) {
				// With size 3: pick index 1 of [0,1,2], so the buffer is [1] and slot 1 takes the
				// tail 2, giving [0,2,2]. Then pick index 0, so the buffer is [1,0] and slot 0
				// takes 2. The last draw is index 0, giving the buffer [1,0,2]. Size 0 yields an
				// empty array.
				int index = RANDOM.nextInt(size - nLoop);
				vecBuf.add(vecBase.get(index));
				vecBase.setElementAt(vecBase.get(size - 1 - nLoop), index);
			}

			Integer[] rand = new Integer[vecBuf.size()];
			vecBuf.toArray(rand);

			int[] rand2 = new int[size];

			for (int i = 0; i < size; i++) {
				rand2[i] = rand[i];
			}

			return rand2;
		}
		if (keypadKind == 114) {
			return randomIntArray(size);
		}
		return null;
	}
}
