/*
 * Stand-in for the outside TrueMessage library (com.belnelor.truemessage), written from its
 * callers: thrown when the JDK cannot turn a server key into a cipher key (see IxTrueMessage).
 */
package com.belnelor.truemessage;

public class CryptoOperationException extends Exception {
    public CryptoOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
