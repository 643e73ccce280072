/*
 * Stand-in for the outside TrueMessage library (com.belnelor.truemessage), written from its
 * callers: thrown by IxTrueMessage.validateServerKey and IxTrueMessage(1, serverKey) when the
 * text is not a server key (see IxTrueMessage). The name keeps the callers' spelling.
 */
package com.belnelor.truemessage;

public class InvaildServerKeyException extends Exception {
    public InvaildServerKeyException(String message) {
        super(message);
    }
}
