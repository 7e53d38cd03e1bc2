/*
 * Stand-in for the Google Play Licensing library's Base64 utility (com.android.vending.licensing.util),
 * which is not served: standard alphabet with '=' padding and no line breaks, on java.util.Base64.
 * Empty input encodes to "".
 */
package com.android.vending.licensing.util;

public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(source);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
