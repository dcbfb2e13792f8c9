/*
 * Turns text into a fixed-length hex signature string.
 */
package com.xiaomi.onetrack.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SignUtil {
    /**
     * The SHA-256 digest of the UTF-8 text, as lower-case hex.
     */
    public static String sign(String text) {
        try {
            // A null text fails inside the try too and is rethrown as IllegalStateException, as a
            // missing algorithm would be.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints a negative byte as its unsigned value, for
                // example -1 as ff, so 32 bytes always give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
