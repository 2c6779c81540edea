/*
 * Builds a request signature: MD5 of the content with the salt appended, written as lower-case
 * hex.
 */
package com.dalvarex.gp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * sign = MD5(content + salt), as lower-case hex.
     */
    public static String createSign(String content, String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((content + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte gives two characters and the result is 32
                // long; e.g. 0x0a gives "0a" and -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
