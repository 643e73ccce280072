package com.belnelor.ixSmart.crypto;

import com.belnelor.ixSmart.crypto.seed.SeedCipher;

/**
 * This class provides the functionality for symmetric encryption.
 * 
 */
public abstract class SymmetricCipher {
	
	/**
	 * One instance is shared by all callers and is replaced whenever getInstance is called with
	 * another name.
	 */
	private static SymmetricCipher instance = null;

	/**
	 * Invoking the instance of SymmetricCipher
	 * @param algName For using encryption and decryption algorithm
	 * @return Crypto SymmetricCipher object
	 */
	public static SymmetricCipher getInstance(String algName) {
		
		boolean isAllocation = false;
		
		if(instance == null)
			isAllocation = true;
		else
			if(!instance.getName().equals(algName))
				isAllocation = true;
		
		// Names other than the two listed fall back to SeedCipher.
		if(isAllocation) {
			if(algName.equals("SEED"))
				instance = new SeedCipher();
			else if(algName.equals("ARIA"))
				instance = null;
			else
				instance = new SeedCipher();
		}
		
		// The same object goes to every caller, so a later request for another name swaps it for
		// calls made after that.
		return instance;
	}

	/**
	 * Encrypts a specified number of bytes in an array 
	 * 
	 * @param s Array of bytes holding the plain text that you want to encrypt
	 * @return Crypto byte array holding the encrypted text
	 */
	public abstract byte[] encrypt(byte[] s, byte[] key);

	/**
	 * Decrypts a specified number of bytes in an array
	 * 
	 * @param s Crypto byte array that you want to decrypt
	 * @return Array of bytes holding the decrypted text
	 */
	public abstract byte[] decrypt(byte[] s, byte[] key);

	/**
	 * Returns the name of this symmetric encryption algorithm.
	 * 
	 * @return The name of the symmetric encryption algorithm.
	 */
	public abstract String getName();
}
