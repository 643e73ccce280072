package com.belnelor.ixSmart.crypto.padding;

/**
 * Base class for block padding schemes.
 */
public abstract class PaddingScheme
{
	/**
	 * Returns a padded block
	 * @param block to be padded
	 * @return Padded version of the block
	 */
	public abstract byte[] pad(byte[] block);
	
	/**
	 * Unpads a padded block
	 * @param paddedBlock The block Unpads
	 * @return Original (unpadded) version of the block
	 */
	public abstract byte[] unpad(byte[] paddedBlock);
}
