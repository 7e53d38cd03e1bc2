/*
 * Stand-in for the maker's native "lite" library (com.zenvetia.lite), which can't be had: EncodeID
 * writes a deterministic 22-char code of a card id, the unpadded URL-safe Base64 of its MD5.
 */
package com.zenvetia.lite;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class JNISDK_LITE {
    /** Encodes the first length chars of id into out (22 chars); returns the count written. */
    public static int EncodeID(char[] id, int length, char[] out) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(new String(id, 0, length).getBytes(StandardCharsets.UTF_8));
            String code = Base64.getUrlEncoder().withoutPadding().encodeToString(md5);
            int n = Math.min(code.length(), out.length);
            code.getChars(0, n, out, 0);
            return n;
        } catch (NoSuchAlgorithmException e) {
            return -1;
        }
    }
}
