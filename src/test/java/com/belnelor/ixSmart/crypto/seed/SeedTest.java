/*
 * Checks SeedEngine against fixed key, plaintext and ciphertext triples, then the SymmetricCipher,
 * IxCipher and PBKDF2 layers built on it, each by a round trip or by comparison with the JDK.
 */
package com.belnelor.ixSmart.crypto.seed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

import com.belnelor.ixSmart.crypto.SymmetricCipher;
import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;
import com.belnelor.ixSmart.cryptolite.digest.PBKDF2;
import com.belnelor.ixSmart.util.HexUtils;

public class SeedTest
{
	private static final byte KEY[] = HexUtils.toByteArray("000102030405060708090A0B0C0D0E0F");

	/**
	 * Expected strings must be uppercase hex, because HexUtils writes uppercase digits.
	 */
	private static void assertBlock(String key, String plain, String cipher)
	{
		int roundKey[] = new int[32];
		byte out[] = new byte[16];
		byte back[] = new byte[16];
		// The 32-entry array holds two words for each of the 16 rounds.
		SeedEngine.expandKey(roundKey, HexUtils.toByteArray(key));
		SeedEngine.encryptBlock(HexUtils.toByteArray(plain), roundKey, out);
		assertEquals(cipher, HexUtils.toHexString(out));
		// Decrypting with the same round keys has to give back the plaintext, because decryption
		// walks the round keys in reverse order.
		SeedEngine.decryptBlock(out, roundKey, back);
		assertEquals(plain, HexUtils.toHexString(back));
	}

	@Test
	public void rfc4269Vectors()
	{
		assertBlock("00000000000000000000000000000000", "000102030405060708090A0B0C0D0E0F", "5EBAC6E0054E166819AFF1CC6D346CDB");
		assertBlock("000102030405060708090A0B0C0D0E0F", "00000000000000000000000000000000", "C11F22F20140505084483597E4370F43");
	}

	@Test
	public void symmetricCipherRoundTrip()
	{
		SymmetricCipher cipher = SymmetricCipher.getInstance("SEED");
		for(String text : new String[] { "The quick brown fox jumps over the dog", "a" })
		{
			byte plain[] = text.getBytes(StandardCharsets.UTF_8);
			// A copy is passed so that plain stays intact for the checks below.
			byte enc[] = cipher.encrypt(plain.clone(), KEY);
			// The ciphertext is the input rounded up to whole 16-byte blocks: 38 bytes give 48,
			// and 1 byte gives 16.
			assertEquals((plain.length + 15) / 16 * 16, enc.length);
			// The plaintext is zero-padded to the ciphertext's length first, so an unchanged copy
			// of the input would fail.
			assertFalse(Arrays.equals(Arrays.copyOf(plain, enc.length), enc));
			assertEquals(text, new String(cipher.decrypt(enc, KEY), StandardCharsets.UTF_8));
		}
		// A whole block whose last byte is small comes back whole
		byte block[] = Arrays.copyOf("fifteen letters".getBytes(StandardCharsets.US_ASCII), 16);
		block[15] = 1;
		assertArrayEquals(block, cipher.decrypt(cipher.encrypt(block.clone(), KEY), KEY));
	}

	@Test
	public void ixCipherHandsOnToSeed() throws Exception
	{
		byte plain[] = "1234".getBytes(StandardCharsets.UTF_8);
		byte enc[] = IxCipher.getInstance("SEED").encrypt(plain.clone(), new KeySpec(KEY, new byte[16]));
		// IxCipher ignores the info array, so decrypting with a plain SymmetricCipher and the same
		// key has to recover "1234".
		assertArrayEquals(plain, SymmetricCipher.getInstance("SEED").decrypt(enc, KEY));
	}

	@Test
	public void pbkdf2MatchesJdk() throws Exception
	{
		byte salt[] = "KeyCryptM salt".getBytes(StandardCharsets.UTF_8);
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// 16 bytes (one HMAC block, as the crypto plugin asks) and 40 bytes (a second, partial block)
		for(int keyLen : new int[] { 16, 40 })
		{
			// PBEKeySpec takes the length in bits, hence keyLen * 8; at 40 bytes the second
			// 32-byte HMAC block is cut to 8 bytes.
			byte expected[] = factory.generateSecret(new PBEKeySpec("master key".toCharArray(), salt, 1024, keyLen * 8)).getEncoded();
			assertArrayEquals(expected, PBKDF2.deriveKey("master key".getBytes(StandardCharsets.UTF_8), salt, 1024, keyLen));
		}
	}
}
