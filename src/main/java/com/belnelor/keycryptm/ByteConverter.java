package com.belnelor.keycryptm;

/**
 * Converts between text and bytes.
 */
public interface ByteConverter {
	/**
	 * parse the bytes
	 * @param text
	 */
	public byte[] parseBytes( String text );
	
	/**
	 * set the converted bytes
	 * @param bytes
	 */
	public void setBytes(byte[] bytes);
}
