/*
 * Comma-separated JDBC placeholder lists: ARG_n holds exactly n question marks, for splicing into
 * SQL text such as a VALUES clause. Each placeholder still needs a matching bound parameter, in
 * the same order.
 */
package com.ys.acs.dao;

public interface SqlArgs {
    public static final String ARG_1 = "?";
    public static final String ARG_2 = "?, ?";
    public static final String ARG_3 = "?, ?, ?";
    public static final String ARG_4 = "?, ?, ?, ?";
    public static final String ARG_5 = "?, ?, ?, ?, ?";
    public static final String ARG_6 = "?, ?, ?, ?, ?, ?";
    public static final String ARG_7 = "?, ?, ?, ?, ?, ?, ?";
    public static final String ARG_8 = "?, ?, ?, ?, ?, ?, ?, ?";
    public static final String ARG_9 = "?, ?, ?, ?, ?, ?, ?, ?, ?";
    public static final String ARG_10 = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
    public static final String ARG_11 = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
    public static final String ARG_12 = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
    public static final String ARG_13 = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
    /**
     * The largest list; a statement with more than 14 parameters has to build its own placeholder
     * text.
     */
    public static final String ARG_14 = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
}
