/*
 * Data model rooted at "Device.", which it passes to its parent and then appends.
 */
package com.ys.acs.tr069.datamodel;

final class DeviceDataModel extends CwmpDataModel {
    
    private static final long serialVersionUID = 3934919420292654447L;
    
    public DeviceDataModel () {
        super("Device.");
        append("Device.");
    }
    
}
