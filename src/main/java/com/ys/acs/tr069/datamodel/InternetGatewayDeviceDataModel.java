/*
 * Data model whose root is "InternetGatewayDevice.", passed to the parent constructor and then
 * appended once.
 */
package com.ys.acs.tr069.datamodel;

final class InternetGatewayDeviceDataModel extends CwmpDataModel {
    
    private static final long serialVersionUID = 5919986935658513309L;
    
    public InternetGatewayDeviceDataModel() {
        super("InternetGatewayDevice.");
        append("InternetGatewayDevice.");
    }
    
}
