/*
 * Stand-in for the Google Play Licensing library's Base64DecoderException
 * (com.android.vending.licensing.util), which is not served: thrown by Base64.decode on bad input.
 */
package com.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
