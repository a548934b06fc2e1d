/*
 * Hashes a password by wrapping it in PREFIX and SUFFIX, digesting the result with SHA-256 and
 * returning the digest as lowercase hex. main prints this for a fixed input.
 */
package com.lanretec.tmadmin.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashingSha1 {

    public static final String PREFIX = "SMART";
    public static final String SUFFIX = "GAADI";

    public static void main(String args[]) throws Exception {

        String password = "PASSWORD_PLACEHOLDER";

        HashingSha1 hashing = new HashingSha1();
        System.out.println("cypher :" + hashing.getCypherText(password));
    }

    public String getCypherText(String password) {
        StringBuilder passwordToHash = new StringBuilder();
        passwordToHash.append(PREFIX).append(password).append(SUFFIX);
        StringBuilder result = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset to encode the string.
            md.update(passwordToHash.toString().getBytes());
            byte byteData[] = md.digest();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 gives every byte three hex digits, and substring(1) drops the
                // leading 1, leaving two digits with a leading zero. For example, byte 0x0a
                // becomes 266, then "10a", then "0a". The 32 digest bytes give 64 characters.
                result.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
