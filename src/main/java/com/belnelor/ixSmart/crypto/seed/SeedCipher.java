package com.belnelor.ixSmart.crypto.seed;

import com.belnelor.ixSmart.crypto.SymmetricCipher;
import com.belnelor.ixSmart.crypto.padding.AnsiX923Padding;
import com.belnelor.ixSmart.crypto.padding.PaddingScheme;

/**
 * SEED cipher with block chaining and padding.
 * 
 */
public final class SeedCipher extends SymmetricCipher
{

	private byte iv[];
	private int mode;

	/**
	 * SeedCipher construction function
	 */
	public SeedCipher()
	{
		iv = (new byte[] {
			107, -17, -36, 122, -23, -12, -36, -13, -50, 40,
			-38, 123, -56, 75, 123, -108
		});
		
		// 2: CBC mode
		mode = 2;
	}

	/**
	 * By using SEED algorithm, Input parameter it encrypts and changes text.
	 *
	 * @param s byte array holding the plain text going to be encrypted.
	 * @param key The key used for encryption.
	 * @return byte array holding the encrypted text
	 */
	public final byte[] encrypt(byte s[], byte key[])
	{
		PaddingScheme paddingScheme = new AnsiX923Padding();
		s = paddingScheme.pad(s);
		
		byte feedbackRegister[] = null;
		if(mode == 2)
		{
			feedbackRegister = new byte[16];
			System.arraycopy(iv, 0, feedbackRegister, 0, 16);
		}
		
		int roundKey[] = new int[32];
		SeedEngine.expandKey(roundKey, key);
		// Integer division means any trailing bytes past the last multiple of 16 are left in
		// place, neither encrypted nor chained.
		int numberBlocks = s.length / 16;
		
		for(int i = 0; i < numberBlocks; i++)
		{
			byte inputBlock[] = new byte[16];
			byte outputBlock[] = new byte[16];
			// A shift by 4 multiplies by 16, so block 2 starts at offset 32.
			System.arraycopy(s, i << 4, inputBlock, 0, 16);
			
			if(mode == 2)
				xorBlock(inputBlock, feedbackRegister);
			
			SeedEngine.encryptBlock(inputBlock, roundKey, outputBlock);
			
			if(mode == 2)
				System.arraycopy(outputBlock, 0, feedbackRegister, 0, 16);
			
			System.arraycopy(outputBlock, 0, s, i << 4, outputBlock.length);
		}

		return s;
	}

	/**
	 * By using SEED algorithm, Input parameter it decrypts and changes cipher text.
	 * @param s byte array holding the cipher text going to be decrypted.
	 * @param key The key used for decryption.
	 * @return array holding decrypted text
	 */
	public final byte[] decrypt(byte s[], byte key[])
	{
		byte feedbackRegister[] = null;
		if(mode == 2)
		{
			feedbackRegister = new byte[16];
			System.arraycopy(iv, 0, feedbackRegister, 0, 16);
		}
		
		int roundKey[] = new int[32];
		SeedEngine.expandKey(roundKey, key);
		// This aliases the caller's array, so decryption overwrites the caller's ciphertext in
		// place.
		byte cipherText[] = s;
		int numberBlocks = cipherText.length / 16;
		
		for(int i = 0; i < numberBlocks; i++)
		{
			byte inputBlock[] = new byte[16];
			byte outputBlock[] = new byte[16];
			System.arraycopy(cipherText, i << 4, inputBlock, 0, 16);
			
			SeedEngine.decryptBlock(inputBlock, roundKey, outputBlock);
			
			if(mode == 2)
			{
				xorBlock(outputBlock, feedbackRegister);
				feedbackRegister = inputBlock;
			}
			
			System.arraycopy(outputBlock, 0, cipherText, i << 4, outputBlock.length);
		}

		PaddingScheme paddingScheme = new AnsiX923Padding();

		return paddingScheme.unpad(cipherText);
	}

	/**
	 * Returns the algorithm name used in cryptograph algorithm class.
	 * @return The algorithm name
	 */
	public final String getName()
	{
		return "SEED";
	}

	/**
	 * Internal use for an XOR operation on a specified byte.
	 * @param dest destination byte array to be xored
	 * @param src source to be xored
	 */
	private static void xorBlock(byte dest[], byte src[])
	{
		// Both arrays must hold at least 16 bytes.
		for(int i = 0; i < 16; i++)
			dest[i] = Integer.valueOf(dest[i] ^ src[i]).byteValue();
	}
}
