/*
 * Derives keyLen bytes from a password and salt by chaining HMAC-SHA256 outputs, one 32-byte block
 * per pass of the outer loop, and cuts the last block to fit.
 */
package com.belnelor.ixSmart.cryptolite.digest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// PBKDF2 (RFC 8018), 의사난수 함수는 HMAC-SHA256
public final class PBKDF2 {

    // keyLen: 파생키의 바이트 수
    public static byte[] deriveKey(byte[] password, byte[] salt, int iterations, int keyLen)
            throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(password, "HmacSHA256"));

        int hLen = mac.getMacLength();
        byte[] key = new byte[keyLen];
        for (int block = 1, offset = 0; offset < keyLen; block++, offset += hLen) {
            mac.update(salt);
            // doFinal ends the HMAC over salt followed by the block number as 4 big-endian bytes,
            // and it resets the Mac, so each later doFinal(u) starts fresh with the same password
            // key.
            byte[] u = mac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
            byte[] t = u.clone();
            for (int i = 1; i < iterations; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < hLen; j++) {
                    t[j] ^= u[j];
                }
            }
            // Example: with keyLen 40 the first pass copies 32 bytes at offset 0, the second
            // copies min(32, 8) = 8 bytes at offset 32, and the loop then stops at offset 64.
            System.arraycopy(t, 0, key, offset, Math.min(hLen, keyLen - offset));
        }
        return key;
    }
}
