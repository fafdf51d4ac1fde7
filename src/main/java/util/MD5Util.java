/*
 * Hashes the UTF-8 bytes of a string with MD5 or SHA-1 through one shared helper and returns the
 * hash as lower-case hex, two digits per byte.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMd5Value(String text) {
        return digest("MD5", text);
    }

    public static String encryptToSHA(String text) {
        return digest("SHA-1", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5 and SHA-1, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
