/*
 * Holds one device alarm as three plain strings, with getters, setters and a toString that prints
 * every field. Nothing here parses the params text or checks the values.
 */
package com.ys.acs.dao.domain;

/**
 * 设备上报的一条告警; params is the "key=value&key=value" text
 */
public class AlarmMessageStruct {
    private String eventId;
    private String params;
    /**
     * Kept as text exactly as it was set; no date parsing or format check happens in this class.
     */
    private String happenTime;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(String happenTime) {
        this.happenTime = happenTime;
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, so a null field prints as 'null' and looks the
        // same as the text "null".
        return "AlarmMessageStruct{" + "eventId='" + eventId + '\''
                + ", params='" + params + '\''
                + ", happenTime='" + happenTime + '\'' + '}';
    }
}
