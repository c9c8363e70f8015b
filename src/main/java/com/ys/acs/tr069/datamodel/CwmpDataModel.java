package com.ys.acs.tr069.datamodel;

/**
 * A parameter path of one data model, built up part by part through append, e.g. "Device." then
 * "DeviceInfo." then "UpTime".
 */
abstract class CwmpDataModel implements DataModel {

    private static final long serialVersionUID = -2087422925433371466L;

    private final String rootName;

    private final StringBuilder path = new StringBuilder();

    private String value;

    CwmpDataModel(String root) {
        this.rootName = root;
    }

    @Override
    public String getRootName() {
        return rootName;
    }

    @Override
    public void append(String key) {
        // No separator is added, so the caller supplies the dots: "Device." + "DeviceInfo." +
        // "UpTime".
        path.append(key);
    }

    @Override
    public boolean isEmpty() {
        // Looks only at the path; a value that is set does not make this non-empty.
        return path.length() == 0;
    }

    @Override
    public String getFullDesc() {
        return path.toString();
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A partial path names an object and ends with a dot, e.g. "Device.DeviceInfo.".
     */
    @Override
    public boolean isPartialPath() {
        // The length check keeps charAt from failing, so an empty path counts as not partial.
        return path.length() > 0 && path.charAt(path.length() - 1) == '.';
    }
}
