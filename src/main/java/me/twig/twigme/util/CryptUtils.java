/*
 * Turns text into the hex string of its SHA-512 digest; a null text throws NullPointerException
 * from getBytes.
 */
package me.twig.twigme.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing of secrets before they leave the device: a form's password field is sent as its
 * SHA-512 digest.
 */
public class CryptUtils {

    /**
     * The SHA-512 digest of the text's UTF-8 bytes, as 128 lower-case hex digits.
     */
    public static String encryptSHA512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and prints a negative byte as its unsigned value, so 10
                // gives "0a" and -1 gives "ff"; 64 bytes give 128 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform has SHA-512 and UTF-8.
            throw new IllegalStateException(e);
        }
    }
}
