/*
 * Turns an ordered list of pattern node identifiers into a salted MD5 hex string, so the same
 * nodes in the same order always give the same result.
 */
package com.bridator.lockscreen.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class PatternUtils {
    public static String salt = "kyfUTF6u6fkJd5i8*^f65DYcj$#fcuHs";

    /**
     * The salt leads once and then comes before every node, so nodes a, b hash salt+salt+a+salt+b.
     * An empty list hashes the salt alone, and changing the node order changes the result.
     */
    public static String hashPattern(ArrayList<String> nodesCovered) {
        String toHash = salt;
        for (String node : nodesCovered) {
            toHash += salt + node;
        }

        return md5(toHash);
    }

    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(Integer.toHexString(bytes[i] & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
