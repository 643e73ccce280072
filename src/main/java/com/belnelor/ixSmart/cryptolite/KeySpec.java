/*
 * Holds a key array and an info array as given, without copying them; IxCipher reads only the key.
 */
package com.belnelor.ixSmart.cryptolite;

public final class KeySpec {

    final byte[] key;
    final byte[] info;

    public KeySpec(byte[] key, byte[] info) {
        this.key = key;
        this.info = info;
    }
}
