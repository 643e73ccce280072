package com.belnelor.ixSmart.crypto.seed;

/**
 * SEED block cipher (RFC 4269): 128-bit block, 128-bit key, 16 rounds.
 * 
 */
final class SeedEngine
{

	// Images of the bits 0..7 of x^247 (S1) and x^251 (S2) under the matrices A(1) and A(2)
	private static final int A1[] = { 0x2c, 0xd0, 0x69, 0xc2, 0x41, 0x44, 0x58, 0xe2 };
	private static final int A2[] = { 0xd0, 0x2a, 0xe1, 0x2c, 0x21, 0x30, 0xa2, 0x6c };

	/**
	 * Each table holds one S-box output spread over four byte lanes with different masks, so g
	 * needs only four lookups XORed together.
	 */
	private static final int SS0[] = new int[256];
	private static final int SS1[] = new int[256];
	private static final int SS2[] = new int[256];
	private static final int SS3[] = new int[256];

	static
	{
		for(int x = 0; x < 256; x++)
		{
			// A constant is XORed in after the linear map of each S-box.
			int s1 = sbox(power(x, 247), A1) ^ 169;
			int s2 = sbox(power(x, 251), A2) ^ 56;
			SS0[x] = (s1 & 0x3f) << 24 | (s1 & 0xcf) << 16 | (s1 & 0xf3) << 8 | s1 & 0xfc;
			SS1[x] = (s2 & 0xfc) << 24 | (s2 & 0x3f) << 16 | (s2 & 0xcf) << 8 | s2 & 0xf3;
			SS2[x] = (s1 & 0xf3) << 24 | (s1 & 0xfc) << 16 | (s1 & 0x3f) << 8 | s1 & 0xcf;
			SS3[x] = (s2 & 0xcf) << 24 | (s2 & 0xf3) << 16 | (s2 & 0xfc) << 8 | s2 & 0x3f;
		}
	}

	/**
	 * Generates the 16 round keys (two words each) from a 16-byte key.
	 * @param roundKey int[32] receiving the round keys
	 * @param key 16-byte user key
	 */
	static void expandKey(int roundKey[], byte key[])
	{
		// roundKey must hold 32 ints and key at least 16 bytes; words are read big-endian.
		int k0 = word(key, 0), k1 = word(key, 4), k2 = word(key, 8), k3 = word(key, 12);
		// Round constant, rotated left by one bit after each round.
		int kc = 0x9e3779b9;

		for(int i = 0; i < 16; i++)
		{
			// Additions and subtractions wrap modulo 2^32 through int overflow.
			roundKey[2 * i] = g(k0 + k2 - kc);
			roundKey[2 * i + 1] = g(k1 - k3 + kc);
			kc = Integer.rotateLeft(kc, 1);

			int t;
			if((i & 1) == 0)
			{
				// K0||K1 rotated right by 8 bits
				t = k0;
				k0 = k0 >>> 8 | k1 << 24;
				k1 = k1 >>> 8 | t << 24;
			}
			else
			{
				// K2||K3 rotated left by 8 bits
				t = k2;
				k2 = k2 << 8 | k3 >>> 24;
				k3 = k3 << 8 | t >>> 24;
			}
		}
	}

	static void encryptBlock(byte in[], int roundKey[], byte out[])
	{
		crypt(in, roundKey, out, 0, 2);
	}

	static void decryptBlock(byte in[], int roundKey[], byte out[])
	{
		// Decryption runs the same rounds with the round key pairs in reverse, from index 30 down
		// to 0.
		crypt(in, roundKey, out, 30, -2);
	}

	private static void crypt(byte in[], int roundKey[], byte out[], int k, int step)
	{
		// All input words are read before any output is written, so in and out may be the same
		// array.
		int l0 = word(in, 0), l1 = word(in, 4), r0 = word(in, 8), r1 = word(in, 12);

		for(int i = 0; i < 16; i++, k += step)
		{
			// F function
			int c = r0 ^ roundKey[k];
			int d = g((r1 ^ roundKey[k + 1]) ^ c);
			c = g(c + d);
			d = g(d + c);
			c += d;

			c ^= l0;
			d ^= l1;
			l0 = r0;
			l1 = r1;
			r0 = c;
			r1 = d;
		}

		// The halves are written swapped, which undoes the swap of the last round.
		putWord(out, 0, r0);
		putWord(out, 4, r1);
		putWord(out, 8, l0);
		putWord(out, 12, l1);
	}

	private static int g(int x)
	{
		// The top byte needs no mask, as the unsigned shift already leaves 0..255.
		return SS0[x & 0xff] ^ SS1[x >>> 8 & 0xff] ^ SS2[x >>> 16 & 0xff] ^ SS3[x >>> 24];
	}

	// x^e in GF(2^8) modulo x^8 + x^6 + x^5 + x + 1
	private static int power(int x, int e)
	{
		// Square-and-multiply over the bits of e.
		int r = 1;
		for(; e != 0; e >>= 1)
		{
			if((e & 1) != 0)
				r = multiply(r, x);
			x = multiply(x, x);
		}
		return r;
	}

	private static int multiply(int a, int b)
	{
		int r = 0;
		for(; b != 0; b >>= 1)
		{
			if((b & 1) != 0)
				r ^= a;
			a <<= 1;
			// Reduces by x^8 + x^6 + x^5 + x + 1 whenever the shift passes eight bits.
			if((a & 0x100) != 0)
				a ^= 0x163;
		}
		return r;
	}

	private static int sbox(int y, int a[])
	{
		int r = 0;
		for(int j = 0; j < 8; j++)
		{
			if((y >> j & 1) != 0)
				r ^= a[j];
		}
		return r;
	}

	private static int word(byte b[], int off)
	{
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | b[off + 3] & 0xff;
	}

	private static void putWord(byte b[], int off, int v)
	{
		b[off] = (byte)(v >>> 24);
		b[off + 1] = (byte)(v >>> 16);
		b[off + 2] = (byte)(v >>> 8);
		b[off + 3] = (byte)v;
	}
}
