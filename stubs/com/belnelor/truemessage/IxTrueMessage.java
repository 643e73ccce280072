/*
 * Stand-in for the outside TrueMessage library (com.belnelor.truemessage), the per-key
 * end-to-end encryption that cannot be had; written from its callers (SecureKeyManager,
 * IxKeypadManageHelper) with only the members they call.
 * Each key press is encrypted at once with AES (JDK javax.crypto) into one 32-byte block:
 * a random 16-byte IV, then AES/CBC of 16 bytes [length][UTF-8 bytes of the key][random fill]
 * (so a key press is at most 15 bytes). build() is the upper-case hex of all blocks (64 hex
 * characters a key press), buildKey() the upper-case hex of the 32-byte AES key;
 * CryptoBuffer decrypts them.
 * Mode 0: genKey() makes a fresh random session key.
 * Mode 1: the key is SHA-256 of the server key's bytes, so the holder of the server key
 * rebuilds it (SHA-256 of the hex-decoded server key) and decrypts with CryptoBuffer.
 * A server key is hex (either case) of 16, 24 or 32 bytes: 32, 48 or 64 hex digits.
 */
package com.belnelor.truemessage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;

public class IxTrueMessage {
    private final int mode;
    private byte[] serverKey;
    private byte[] key;
    private final ArrayList<byte[]> blocks = new ArrayList<byte[]>();
    private final SecureRandom random = new SecureRandom();

    public IxTrueMessage(int mode) {
        this.mode = mode;
    }

    public IxTrueMessage(int mode, String serverKeyText) throws InvaildServerKeyException, CryptoOperationException {
        this(mode);
        validateServerKey(serverKeyText);
        serverKey = fromHex(serverKeyText);
    }

    public static void validateServerKey(String text) throws InvaildServerKeyException, CryptoOperationException {
        if (text == null) {
            throw new InvaildServerKeyException("no server key");
        }
        int len = text.length();
        if (len != 32 && len != 48 && len != 64) {
            throw new InvaildServerKeyException("a server key is 32, 48 or 64 hex digits");
        }
        for (int i = 0; i < len; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                throw new InvaildServerKeyException("a server key is hex");
            }
        }
        deriveKey(fromHex(text));
    }

    /** Starts a new message under a fresh key (mode 0) or the server key's (mode 1). */
    public boolean genKey() {
        blocks.clear();
        if (mode == 1) {
            if (serverKey == null) {
                return false;
            }
            try {
                key = deriveKey(serverKey);
            } catch (CryptoOperationException e) {
                return false;
            }
        } else {
            key = new byte[32];
            random.nextBytes(key);
        }
        return true;
    }

    public void insertKey(String keyText) {
        insertKey(keyText.getBytes(StandardCharsets.UTF_8));
    }

    public void insertKey(byte[] plain) {
        if (key == null) {
            throw new IllegalStateException("genKey() first");
        }
        if (plain.length > 15) {
            throw new IllegalArgumentException("a key press is at most 15 bytes");
        }
        byte[] block = new byte[CryptoBuffer.BLOCK];
        random.nextBytes(block);
        byte[] buf = Arrays.copyOfRange(block, 16, 32);
        buf[0] = (byte) plain.length;
        System.arraycopy(plain, 0, buf, 1, plain.length);
        byte[] enc = CryptoBuffer.aes(Cipher.ENCRYPT_MODE, key, block, 0, buf, 0);
        System.arraycopy(enc, 0, block, 16, 16);
        Arrays.fill(buf, (byte) 0);
        blocks.add(block);
    }

    /** Drops the last key press. */
    public void delete() {
        if (!blocks.isEmpty()) {
            blocks.remove(blocks.size() - 1);
        }
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        for (byte[] block : blocks) {
            sb.append(toHex(block));
        }
        return sb.toString();
    }

    public String buildKey() {
        return key == null ? null : toHex(key);
    }

    private static byte[] deriveKey(byte[] serverKeyBytes) throws CryptoOperationException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(serverKeyBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoOperationException("no SHA-256", e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xf, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(x & 0xf, 16)));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
