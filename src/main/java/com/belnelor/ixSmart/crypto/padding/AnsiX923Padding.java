package com.belnelor.ixSmart.crypto.padding;

/**
 * This class implements the ANSI X923 Padding method.
 */
public final class AnsiX923Padding extends PaddingScheme
{
	/**
	 * AnsiX923Padding construction function
	 */
	public AnsiX923Padding() {}

	/**
	 * Pads a block appropriately
	 * @param block The block going to be padded
	 * @return A padded version of the block
	 */
	public final byte[] pad(byte block[])
	{
		// Always adds 1 to 16 bytes: 5 bytes need 11 (ten zeros, then the byte 11); 16 bytes get a
		// whole extra block ending in 16.
		int needbyte = 16 - block.length % 16;
		
		byte paddedBlock[] = new byte[block.length + needbyte];
		System.arraycopy(block, 0, paddedBlock, 0, block.length);
		
		for(int i = 0; i < needbyte - 1; i++)
			paddedBlock[block.length + i] = 0;
		
		paddedBlock[paddedBlock.length - 1] = (byte)needbyte;
		return paddedBlock;
	}

	/**
	 * Strips the padding from a padded block
	 * @param paddedBlock The block going to be unpadded
	 * @return The unpadded version of the block
	 */
	public final byte[] unpad(byte paddedBlock[])
	{
		// Expects a non-empty array. The input comes back unchanged when the last byte is above 16
		// or the bytes before it are not all zero.
		byte lastPaddingByte = paddedBlock[paddedBlock.length - 1];
		if(lastPaddingByte > 16)
			return paddedBlock;
		
		int count = lastPaddingByte - 1;
		for(int i = 2; i < count + 2; i++)
		{
			if(paddedBlock[paddedBlock.length - i] != 0)
				return paddedBlock;
		}

		if(paddedBlock.length % 16 == 0 && lastPaddingByte < 0)
		{
			return paddedBlock;
		}
		else
		{
			byte rawBlock[] = new byte[paddedBlock.length - lastPaddingByte];
			System.arraycopy(paddedBlock, 0, rawBlock, 0, rawBlock.length);
			return rawBlock;
		}
	}
}
