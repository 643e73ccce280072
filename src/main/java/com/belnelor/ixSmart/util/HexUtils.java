/*
 * Converts between byte arrays and hex text, with two uppercase digits for each byte.
 */
package com.belnelor.ixSmart.util;

public final class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] data) {
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask keeps only the high nibble after the sign-extending shift, so a byte of -1
            // still gives "F".
            hex[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0xf];
            hex[2 * i + 1] = HEX_DIGITS[data[i] & 0xf];
        }
        return new String(hex);
    }

    public static byte[] toByteArray(String hex) {
        // An odd final character is left out of the result, and a pair that is not hex makes
        // parseInt throw NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
