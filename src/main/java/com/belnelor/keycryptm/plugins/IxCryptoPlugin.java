/*
 * Abstract base for password encryptors: subclasses supply both encrypt overloads, while by
 * default deriveKey returns the copy stored by setKey, with no salt or master key.
 */
package com.belnelor.keycryptm.plugins;

public abstract class IxCryptoPlugin {

    public static final int	CRYPTO_PLUGIN_XECURE_SMART = 0x0800;

    private byte[]			mKey;

    public IxCryptoPlugin() {
    }

    public void reset() {

    }

    public void setKey(byte[] key) 	{
        // Cloning keeps later changes to the caller's array out of the stored key; a null key
        // throws NullPointerException.
        mKey = (byte[])key.clone();
    }

    public byte[] getKey() 			{
        return mKey;
    }

    public int getSaltLength() { return 0; }

    public byte[] getMasterKey() { return null; }
    public byte[] deriveKey() { return mKey; }

    public abstract String encrypt(String pwd);
    public abstract String encrypt(byte[] pwd);

}
