/*
 * Encrypts a string or byte array with SEED and returns the ciphertext as hex, under a 16-byte key
 * stretched by PBKDF2 from a random 20-byte master key. The master key is created on the first
 * encrypt call and reused by later calls until reset clears it; getMasterKey exposes it so a
 * caller can keep it. Both overloads follow the same order: ensure a master key, derive the key,
 * wrap it with the fixed info bytes in a KeySpec, encrypt, hex-encode.
 */
package com.belnelor.keycryptm.plugins;

import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;
import com.belnelor.ixSmart.cryptolite.digest.PBKDF2;
import com.belnelor.ixSmart.util.HexUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class XecureSmartCryptoPlugin extends IxCryptoPlugin {

    private static final int	KDF_ITERATION_COUNT = 1024;
    /**
     * The 20-byte master key is stretched down to 16 bytes, the 128-bit key size SEED uses.
     */
    private static final int	KDF_NUM_SYMMETRIC_KEY_BYTES = 16;
    /**
     * Length of the random master key, also reported by getSaltLength.
     */
    private static final int	KEYSPEC_KEY_LENGTH = 20;

    // PBKDF2에서 사용하게 되는 salt (placeholder)
    private final byte[] kdfSalt = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    // KeySpec에서 사용하게 되는 info data
    private final byte[] keySpecInfo = { 75, 101, 121, 67, 114, 121, 112, 116, 77, 111, 98, 105, 108, 101, 49, 48 };

    // KEY_LENGTH 길이만큼의 랜덤 데이터로 파생키 생성에 활용됨
    private byte[] masterKey = null;

    public XecureSmartCryptoPlugin() {}

    @Override
    public final void reset() {
        // The next encrypt call then draws a fresh master key, so data encrypted earlier needs a
        // master key saved before this call.
        masterKey = null;
    }

    @Override
    public final int getSaltLength() {
        return KEYSPEC_KEY_LENGTH;
    }

    @Override
    public final byte[] getMasterKey() {
        return masterKey;
    }

    /**
     * Returns null rather than throwing when PBKDF2 fails, and both encrypt methods stop on that
     * null.
     */
    private byte[] pbkdf2Stretch(byte[] plainText) {
        byte[] keyBytes = null;

        try {
            keyBytes = PBKDF2.deriveKey(plainText, kdfSalt, KDF_ITERATION_COUNT, KDF_NUM_SYMMETRIC_KEY_BYTES);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
        }

        return keyBytes;
    }

    @Override
    public final byte[] deriveKey() {
        // Uses the master key, not the key from setKey, and relies on encrypt having created the
        // master key first.
        return pbkdf2Stretch(getMasterKey());
    }

    /**
     * String.getBytes() uses the platform default charset, so identical text can produce different
     * bytes, and therefore different ciphertext, on different platforms.
     */
    private static byte[] seedEncryptText(String plainText, KeySpec keySpec) {
        byte[] encData = null;

        try {
            IxCipher cipher = IxCipher.getInstance("SEED");

            encData = cipher.encrypt(plainText.getBytes(), keySpec);
        } catch (NoSuchAlgorithmException e){
        }

        return encData;
    }

    private static byte[] seedEncrypt(byte[] plainText, KeySpec keySpec) {
        byte[] encData = null;

        try {
            IxCipher cipher = IxCipher.getInstance("SEED");

            encData = cipher.encrypt(plainText, keySpec);
        } catch (NoSuchAlgorithmException e){
        }

        return encData;
    }

    @Override
    public final String encrypt(String plaintext) {
        System.err.println("[warning, deprecated] IxCP_XecureSmart$encrypt method is not safe.");
        // INPUT DATA VALIDATION REQUIRED

        if (getMasterKey() == null) {
            // Lazily generated here so the same master key serves every call on this instance.
            masterKey = new byte[KEYSPEC_KEY_LENGTH];

            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(masterKey);
        }

        // 마스터키로부터 PBKDF2로 파생키를 생성한다.
        byte[] derivedKey = deriveKey();
        if (derivedKey == null) {
            return null;
        }

        // 파생키와 info 데이터로 KeySpec을 구성한다.
        KeySpec keySpec = new KeySpec(derivedKey, keySpecInfo);

        byte[] encData = seedEncryptText(plaintext, keySpec);	// 대칭키로 데이터 암호화 수행

        // 대칭키 알고리즘으로 암호화한 데이터를 HEX 문자열로 변환하여 반환해 준다.
        return HexUtils.toHexString(encData);
    }

    /**
     * Same steps as the String overload, but the bytes are encrypted as given, with no charset
     * conversion and no warning.
     */
    @Override
    public final String encrypt(byte[] plainText) {
        // INPUT DATA VALIDATION REQUIRED

        if (getMasterKey() == null) {
            masterKey = new byte[KEYSPEC_KEY_LENGTH];

            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(masterKey);
        }

        // 마스터키로부터 PBKDF2로 파생키를 생성한다.
        byte[] derivedKey = deriveKey();
        if (derivedKey == null) {
            return null;
        }

        // 파생키와 info 데이터로 KeySpec을 구성한다.
        KeySpec keySpec = new KeySpec(derivedKey, keySpecInfo);

        byte[] encData = seedEncrypt(plainText, keySpec);	// 대칭키로 데이터 암호화 수행

        // 대칭키 알고리즘으로 암호화한 데이터를 HEX 문자열로 변환하여 반환해 준다.
        return HexUtils.toHexString(encData);
    }

}
