/*
 * Wraps the library's SymmetricCipher behind a factory that accepts only the exact name "SEED",
 * and passes a KeySpec's key bytes straight to it for encryption.
 */
package com.belnelor.ixSmart.cryptolite;

import com.belnelor.ixSmart.crypto.SymmetricCipher;

import java.security.NoSuchAlgorithmException;

// 암호화는 라이브러리의 SymmetricCipher(SEED, CBC, ANSI X9.23 패딩)가 수행한다.
public final class IxCipher {

    private final SymmetricCipher cipher;

    private IxCipher(SymmetricCipher cipher) {
        this.cipher = cipher;
    }

    public static IxCipher getInstance(String algName) throws NoSuchAlgorithmException {
        // The comparison is case-sensitive, and a null name also fails here, raising
        // NoSuchAlgorithmException with a null message.
        if (!"SEED".equals(algName)) {
            throw new NoSuchAlgorithmException(algName);
        }
        return new IxCipher(SymmetricCipher.getInstance(algName));
    }

    public byte[] encrypt(byte[] data, KeySpec keySpec) {
        return cipher.encrypt(data, keySpec.key);
    }
}
