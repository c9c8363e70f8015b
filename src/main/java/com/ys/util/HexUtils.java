/*
 * Renders bytes as lowercase hex, two digits per byte, high nibble first.
 */
package com.ys.util;

public class HexUtils {
    private static char[] HEX="0123456789abcdef".toCharArray();

    public static String cvtHex(byte[] data){
        StringBuilder builder=new StringBuilder();
        for(byte b:data){
            // The mask drops sign extension: byte -1 shifted right by 4 is still -1, and &0x0F
            // gives 15, so 'f'.
            builder.append(HEX[(b>>4)&0x0F]);
            builder.append(HEX[0x0F&b]);
        }
        return builder.toString();
    }
}
