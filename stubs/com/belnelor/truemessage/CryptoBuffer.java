/*
 * Stand-in for the outside TrueMessage library (com.belnelor.truemessage), written from its
 * caller SecureKeyManager: decrypts what IxTrueMessage.build() gives (as bytes) with the key of
 * IxTrueMessage.buildKey() (as bytes). Each 32-byte block is one key press: a 16-byte IV, then
 * AES/CBC (JDK javax.crypto) of [length][key bytes][random fill].
 */
package com.belnelor.truemessage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoBuffer {
    static final int BLOCK = 32;

    /** The bytes of all key presses, in order. */
    public static byte[] getPlain(byte[] cipher, byte[] key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < cipher.length / BLOCK; i++) {
            byte[] p = getPlain(cipher, key, i);
            out.write(p, 0, p.length);
            Arrays.fill(p, (byte) 0);
        }
        return out.toByteArray();
    }

    /** The bytes of the i-th key press. */
    public static byte[] getPlain(byte[] cipher, byte[] key, int i) {
        byte[] buf = aes(Cipher.DECRYPT_MODE, key, cipher, i * BLOCK, cipher, i * BLOCK + 16);
        int len = buf[0] & 0xff;
        if (len > 15) {
            throw new IllegalArgumentException("block " + i + " does not open with this key");
        }
        byte[] p = Arrays.copyOfRange(buf, 1, 1 + len);
        Arrays.fill(buf, (byte) 0);
        return p;
    }

    /** The typed text. */
    public static String getPlainText(byte[] cipher, byte[] key) {
        byte[] p = getPlain(cipher, key);
        String text = new String(p, StandardCharsets.UTF_8);
        Arrays.fill(p, (byte) 0);
        return text;
    }

    // AES/CBC of one 16-byte block at data[off], IV at iv[ivOff]
    static byte[] aes(int mode, byte[] key, byte[] iv, int ivOff, byte[] data, int off) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, ivOff, 16));
            return c.doFinal(data, off, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
