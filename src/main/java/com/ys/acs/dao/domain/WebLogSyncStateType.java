/*
 * Names three sync states by lowercase text and turns stored text back into the matching constant.
 */
package com.ys.acs.dao.domain;

import java.util.HashMap;
import java.util.Map;

public enum  WebLogSyncStateType {
    UPDATE("update"),
    SUCCESS("success"),
    FAILED("failed");

    private String state;
    WebLogSyncStateType(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    private static Map<String,WebLogSyncStateType> map;
    static {
        map = new HashMap<>();
        map.put(UPDATE.getState(), UPDATE);
        map.put(SUCCESS.getState(), SUCCESS);
        map.put(FAILED.getState(), FAILED);
    }
    /**
     * Exact, case-sensitive lookup; any other text, or null, gives null rather than an exception.
     */
    public static WebLogSyncStateType parse (String state) {
        return map.get(state);
    }
}
