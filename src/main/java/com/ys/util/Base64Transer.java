package com.ys.util;

import sun.misc.BASE64Encoder;

public class Base64Transer {
    /**
     * Returns null for an empty string; a null argument throws NullPointerException.
     */
    public static String base64Encode(String ori){
        if(ori.isEmpty()) return null;
        // getBytes uses the platform default charset.
        return new BASE64Encoder().encode(ori.getBytes());
    }
}
