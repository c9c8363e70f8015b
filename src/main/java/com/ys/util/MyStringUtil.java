/*
 * Small string helpers: random alphanumeric strings drawn from SecureRandom, space-joined arrays,
 * and conversion of "key=value&..." parameter text into a JSON object string.
 */
package com.ys.util;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

public class MyStringUtil {
    /**
     * Holds 62 characters, so each position is one uniform pick out of 62.
     */
    private static final char[] ALPHANUMERIC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定长度的随机字母数字串
     */
    public static String generateRandomString(int length) {
        // Length 0 gives ""; a negative length makes the StringBuilder constructor throw.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUMERIC[RANDOM.nextInt(ALPHANUMERIC.length)]);
        }
        return builder.toString();
    }

    /**
     * Joins the array with single spaces, e.g. {"iptables", "-F"} gives "iptables -F".
     */
    public static String array2Str(String[] array) {
        return String.join(" ", array);
    }

    /**
     * 告警参数 "key=value&key=value" 转为JSON对象字符串; a part without '=' gets an empty value.
     */
    public static String params2JsonStr(String params) {
        // The true argument makes fastjson keep insertion order, so keys come out in the order
        // they appear in the input.
        JSONObject json = new JSONObject(true);
        if (params != null) {
            // Null input gives "{}"; empty parts such as the middle of "a=1&&b=2" are skipped.
            for (String pair : params.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                if (eq == -1) {
                    json.put(pair, "");
                } else {
                    // Only the first '=' splits, so "a=b=c" gives key "a" with value "b=c"; a
                    // repeated key keeps its last value.
                    json.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return json.toJSONString();
    }
}
