/*
 * Holds one GPS fix of a device as numbers, with getters, setters and a toString. Nothing here
 * checks ranges or converts units.
 */
package com.ys.acs.dao.domain;

/**
 * 设备GPS信息; time is epoch seconds, speed km/h
 */
public class DeviceGpsInfo {
    private int deviceId;
    /**
     * A float keeps about seven significant decimal digits, so a coordinate such as 116.397128 is
     * held only to roughly 116.3971.
     */
    private float lat;
    private float lng;
    /**
     * A long, so a fix that was never given a time reads as 0.
     */
    private long time;
    private float speed;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "DeviceGpsInfo{" + "deviceId=" + deviceId
                + ", lat=" + lat
                + ", lng=" + lng
                + ", time=" + time
                + ", speed=" + speed + '}';
    }
}
