package com.belnelor.ixSmart.crypto.codec;

/**
 * A standard base64 encoding system
 *
 */
public final class Base64Codec
{
	/**
	 * Maps a character code to its 6-bit value, or -1 outside the alphabet; codes 255 and above
	 * fall past the table.
	 */
	private static final byte decodeTable[];
	/**
	 * Maps a 6-bit value 0..63 to its alphabet character.
	 */
	private static final char encodeTable[];

	static
	{
		// Filled in order A-Z, a-z, 0-9, then '+' and '/'.
		encodeTable = new char[64];
		for(int i = 0; i <= 25; i++)
			encodeTable[i] = (char)(65 + i);

		for(int i = 26; i <= 51; i++)
			encodeTable[i] = (char)(97 + (i - 26));

		for(int i = 52; i <= 61; i++)
			encodeTable[i] = (char)(48 + (i - 52));

		encodeTable[62] = 43;
		encodeTable[63] = 47;
		// Every entry starts at -1, so isBase64Char rejects anything not set below, including '='.
		decodeTable = new byte[255];
		for(int i = 0; i < 255; i++)
			decodeTable[i] = -1;

		for(int i = 90; i >= 65; i--)
			decodeTable[i] = (byte)(i - 65);

		for(int i = 122; i >= 97; i--)
			decodeTable[i] = (byte)((i - 97) + 26);

		for(int i = 57; i >= 48; i--)
			decodeTable[i] = (byte)((i - 48) + 52);

		decodeTable[43] = 62;
		decodeTable[47] = 63;
	}

	/**
	 *Produces an encoded version of the specified plain text.
	 * @param s byte array of plain text.
	 * @return The encoded version of the specified plain text.
	 */
	public static String encode(byte s[])
	{
		// Null input gives null; an empty array gives an empty string.
		char c[] = encodeToChars(s);
		if(c == null)
			return null;
		else
			return new String(c);
	}

	/**
	 * Produces an encoded version of the specified plain text.
	 * @param binaryData byte array of plain text.
	 * @return The encoded version of the specified plain text.
	 */
	private static char[] encodeToChars(byte binaryData[])
	{
		if(binaryData == null)
			return null;
		
		// Works in bits: 5 bytes are 40 bits, one full 24-bit triplet plus 16 bits left over.
		int lengthDataBits = binaryData.length << 3;
		if(lengthDataBits == 0)
			return new char[0];
		
		int fewerThan24bits = lengthDataBits % 24;
		int numberTriplets = lengthDataBits / 24;
		char encodedData[] = null;
		
		// Each started triplet yields four characters, so 5 bytes give 8 characters.
		int nLen = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
		// Full triplets are handled in groups of 19; 60 bytes give 20 triplets and numberQuartet
		// 2, so 19 go through the first loop and 1 through the next.
		int numberQuartet = (nLen - 1) / 19 + 1;
		
		encodedData = new char[nLen << 2];
		int encodedIndex = 0;
		int dataIndex = 0;
		int tripletIndex = 0;
		for(int i = 0; i < numberQuartet - 1; i++)
		{
			for(int l = 0; l < 19; l++)
			{
				int first = binaryData[dataIndex++];
				int second = binaryData[dataIndex++];
				int third = binaryData[dataIndex++];
				byte secondLow = (byte)(second & 0xf);
				byte firstLow = (byte)(first & 3);
				// Bytes are sign-extended into int. For negative values the XOR clears the sign
				// bits the shift copies in, keeping each index in 0..63; 0xFF gives 0x3F.
				byte b1 = (first & 0xffffff80) != 0 ? (byte)(first >> 2 ^ 0xc0) : (byte)(first >> 2);
				byte b2 = (second & 0xffffff80) != 0 ? (byte)(second >> 4 ^ 0xf0) : (byte)(second >> 4);
				byte b3 = (third & 0xffffff80) != 0 ? (byte)(third >> 6 ^ 0xfc) : (byte)(third >> 6);
				encodedData[encodedIndex++] = encodeTable[b1];
				encodedData[encodedIndex++] = encodeTable[b2 | firstLow << 4];
				encodedData[encodedIndex++] = encodeTable[secondLow << 2 | b3];
				encodedData[encodedIndex++] = encodeTable[third & 0x3f];
				tripletIndex++;
			}

		}
		
		// Finishes the full triplets left after the groups of 19, so none is skipped or read
		// twice.
		for(; tripletIndex < numberTriplets; tripletIndex++)
		{
			int first = binaryData[dataIndex++];
			int second = binaryData[dataIndex++];
			int third = binaryData[dataIndex++];
			byte secondLow = (byte)(second & 0xf);
			byte firstLow = (byte)(first & 3);
			byte b1 = (first & 0xffffff80) != 0 ? (byte)(first >> 2 ^ 0xc0) : (byte)(first >> 2);
			byte b2 = (second & 0xffffff80) != 0 ? (byte)(second >> 4 ^ 0xf0) : (byte)(second >> 4);
			byte b3 = (third & 0xffffff80) != 0 ? (byte)(third >> 6 ^ 0xfc) : (byte)(third >> 6);
			encodedData[encodedIndex++] = encodeTable[b1];
			encodedData[encodedIndex++] = encodeTable[b2 | firstLow << 4];
			encodedData[encodedIndex++] = encodeTable[secondLow << 2 | b3];
			encodedData[encodedIndex++] = encodeTable[third & 0x3f];
		}

		// One leftover byte gives two characters and two '=' signs.
		if(fewerThan24bits == 8)
		{
			int first = binaryData[dataIndex];
			byte firstLow = (byte)(first & 3);
			byte b1 = (first & 0xffffff80) != 0 ? (byte)(first >> 2 ^ 0xc0) : (byte)(first >> 2);
			encodedData[encodedIndex++] = encodeTable[b1];
			encodedData[encodedIndex++] = encodeTable[firstLow << 4];
			encodedData[encodedIndex++] = 61;
			encodedData[encodedIndex++] = 61;
		}
		else
		if(fewerThan24bits == 16)
		{
			// Two leftover bytes give three characters and one '='.
			int first = binaryData[dataIndex];
			int second = binaryData[dataIndex + 1];
			byte secondLow = (byte)(second & 15);
			byte firstLow = (byte)(first & 3);
			byte b1 = (first & 0xffffff80) != 0 ? (byte)(first >> 2 ^ 0xc0) : (byte)(first >> 2);
			byte b2 = (second & 0xffffff80) != 0 ? (byte)(second >> 4 ^ 0xf0) : (byte)(second >> 4);
			encodedData[encodedIndex++] = encodeTable[b1];
			encodedData[encodedIndex++] = encodeTable[b2 | firstLow << 4];
			encodedData[encodedIndex++] = encodeTable[secondLow << 2];
			encodedData[encodedIndex++] = 61;
		}
		return encodedData;
	}

	/**
	 * Decode the base64-encoded cipher text.
	 * @param encoded The base64-encoded cipher text.
	 * @return The raw cipher text.
	 */
	public static byte[] decode(String encoded)
	{
		// Blanks are removed before the length check, so line-wrapped input still decodes.
		if(encoded == null)
			return null;
		char characters[] = encoded.toCharArray();
		int length = removeBlanks(characters);
		return decode(characters, length);
	}

	/**
	 * Remove blanks from the buffer by moving the remaining characters to its front.
	 * @param buffers The buffer to remove blank.
	 * @return The number of characters left at the front of the buffer.
	 */
	private static int removeBlanks(char buffers[])
	{
		if(buffers == null)
			return 0;
		
		// Compacts in place: non-blank characters move to the front and k counts them. Characters
		// past k are stale and must not be read.
		int k = 0;
		for(int i = 0; i < buffers.length; i++)
		{
			char c = buffers[i];
			// Only space, CR, LF and tab count as blanks.
			if(c == ' ' || c == '\r' || c == '\n' || c == '\t')
				continue;
			
			buffers[k++] = buffers[i];
		}

		return k;
	}

	/**
	 * Decode the base64-encoded cipher text.
	 * @param encodedChars The base64-encoded cipher text.
	 * @param lengthEncodedChars The number of characters to decode.
	 * @return The raw cipher data.
	 */
	private static byte[] decode(char encodedChars[], int lengthEncodedChars)
	{
		// A length that is not a multiple of four after blank removal gives null.
		if(lengthEncodedChars % 4 != 0)		
			return null;
		
		int numberQuadruple = lengthEncodedChars / 4;
		// No characters decode to an empty array.
		if(numberQuadruple == 0)
			return new byte[0];
		// Sized as if every group were full; trimmed below when the last group has padding.
		byte[] decodedData = new byte[numberQuadruple * 3];
		
		int p2 = 0;
		int p3 = 0;
		// All groups but the last must be four alphabet characters. A '=' here makes the whole
		// decode return null.
		for(int l = 0; l < numberQuadruple - 1; l++)
		{
			char c1;
			char c2;
			char c3;
			char c4;
			
			if(!isBase64Char(c1 = encodedChars[p2++]) || 
					!isBase64Char(c2 = encodedChars[p2++]) ||
					!isBase64Char(c3 = encodedChars[p2++]) || 
					!isBase64Char(c4 = encodedChars[p2++]))
				return null;
			
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];
			byte b4 = decodeTable[c4];
			
			// Values are 0..63, so the shifts need no sign masking; the byte cast drops bits above
			// eight.
			decodedData[p3++] = (byte)(b1 << 2 | b2 >> 4);
			decodedData[p3++] = (byte)((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
			decodedData[p3++] = (byte)(b3 << 6 | b4);
		}

		char last1;
		char last2;
		// The last group needs two alphabet characters before any padding.
		if(!isBase64Char(last1 = encodedChars[p2++]) || !isBase64Char(last2 = encodedChars[p2++]))
			return null;
		
		byte s1 = decodeTable[last1];
		byte s2 = decodeTable[last2];
		
		char last3 = encodedChars[p2++];
		char last4 = encodedChars[p2];
		
		if(isBase64Char(last3) && isBase64Char(last4))
		{
			byte l3 = decodeTable[last3];
			byte l4 = decodeTable[last4];
			decodedData[p3++] = (byte)(s1 << 2 | s2 >> 4);
			decodedData[p3++] = (byte)((s2 & 0xf) << 4 | l3 >> 2 & 0xf);
			decodedData[p3] = (byte)(l3 << 6 | l4);
		}
		else
		if(isPadding(last3) && isPadding(last4))
		{
			// In "xx==" the low four bits of the second character are unused and must be zero,
			// otherwise null.
			if((s2 & 0xf) != 0)
				return null;
			
			byte rawData[] = new byte[(numberQuadruple - 1) * 3 + 1];
			System.arraycopy(decodedData, 0, rawData, 0, (numberQuadruple - 1) * 3);
			rawData[p3] = (byte)(s1 << 2 | s2 >> 4);
			decodedData = rawData;
		}
		else
		if(isBase64Char(last3) && isPadding(last4))
		{
			byte s3 = decodeTable[last3];
			// In "xxx=" the low two bits of the third character must be zero, otherwise null.
			if((s3 & 3) != 0)
				return null;
			
			byte rawData[] = new byte[(numberQuadruple - 1) * 3 + 2];
			System.arraycopy(decodedData, 0, rawData, 0, (numberQuadruple - 1) * 3);
			rawData[p3++] = (byte)(s1 << 2 | s2 >> 4);
			rawData[p3] = (byte)((s2 & 0xf) << 4 | s3 >> 2 & 0xf);
			decodedData = rawData;
		}
		else
		{
			// Any other mix, such as '=' followed by an alphabet character, gives null.
			return null;
		}
		return decodedData;
	}
	
	/**
	 * Checks to see if each character in the specified char value is defined in the
	 * Base64 character range.
	 * @param c The character value in the range.
	 * @return True if it is in the range
	 */
	private static boolean isBase64Char(char c)
	{
		// The length check keeps codes at or above 255 from indexing past the table.
		if(c < decodeTable.length && decodeTable[c] != -1)
			return true;
		else
			return false;
	}
	
	/**
	 * Check if the specified character is a padding character '='
	 * @param c character to check.
	 * @return True if the specified character is a padding character
	 */
	private static boolean isPadding(char c)
	{
		if(c == '=')
			return true;
		else
			return false;
	}
}
