/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters.
 */
package kr.mibemex.offerwall_sdk.util;

import java.security.MessageDigest;

/**
 * SHA-256 해시 (16진수 문자열)
 */
public class HashUtil {

    public static String hash(String value) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(value.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The mask reads the byte as unsigned, e.g. -1 becomes 255 and prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
