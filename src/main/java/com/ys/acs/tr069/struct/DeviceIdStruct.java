/*
 * Holds the five identity fields of a device's Inform as strings; each is set once by the
 * constructor and, with no setters, only read afterwards.
 */
package com.ys.acs.tr069.struct;

/**
 * Inform 的 DeviceId
 */
public class DeviceIdStruct {
    private String manufacturer;
    private String oui;
    private String productClass;
    private String serialNumber;
    private String mac;

    /**
     * The order is manufacturer, OUI, product class, serial number, MAC; all are strings, so
     * swapping two still compiles.
     */
    public DeviceIdStruct(String manufacturer, String oui, String productClass, String serialNumber, String mac) {
        this.manufacturer = manufacturer;
        this.oui = oui;
        this.productClass = productClass;
        this.serialNumber = serialNumber;
        this.mac = mac;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOui() {
        return oui;
    }

    public String getProductClass() {
        return productClass;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMac() {
        return mac;
    }
}
