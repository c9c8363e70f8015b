/*
 * Encodes a string's default-charset bytes as MIME Base64, wrapped at 76 characters; empty input
 * returns null.
 */
package com.ys.util;

import java.util.Base64;

public class Base64Transer {
    public static String base64Encode(String ori){
        if(ori.isEmpty()) return null;
        return Base64.getMimeEncoder().encodeToString(ori.getBytes());
    }
}
