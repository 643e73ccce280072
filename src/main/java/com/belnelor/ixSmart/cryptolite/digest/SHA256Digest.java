/*
 * Returns the 32-byte SHA-256 hash of the input from a new MessageDigest on each call, or null
 * when the platform has no SHA-256.
 */
package com.belnelor.ixSmart.cryptolite.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SHA256Digest {

    public static byte[] encode(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
