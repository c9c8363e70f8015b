/*
 * Reads a device's SetParameterValuesResponse by taking only its Status child as an int; nothing
 * is ever written into the body.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * Status 0: the values are applied; 1: they are applied once the device reboots.
 */
public class SetParameterValuesResponse extends CwmpMessage {

    private static final long serialVersionUID = -3184215064297468312L;

    private int status;

    public SetParameterValuesResponse() {
        super("SetParameterValuesResponse");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        // Trimming lets whitespace around the digit pass, e.g. " 1 " gives 1. A missing Status or
        // non-numeric text throws, and CwmpMessageParser reports that as a malformed message.
        status = Integer.parseInt(messageBody.getChild("Status").getValue().trim());
    }

    public int getStatus() {
        return status;
    }
}
