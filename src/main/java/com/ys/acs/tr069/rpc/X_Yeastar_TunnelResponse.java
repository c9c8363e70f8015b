/*
 * Parses the device's reply to the tunnel request into a status code and an optional description;
 * configureBody is empty, so nothing is built.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * The device's answer to X_Yeastar_Tunnel: Status 0 when the tunnel is up, else a Description of the failure.
 */
public class X_Yeastar_TunnelResponse extends CwmpMessage {

    private static final long serialVersionUID = -5230994180476226734L;

    private int status;

    private String description;

    public X_Yeastar_TunnelResponse() {
        super("X_Yeastar_TunnelResponse");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        // Status is required: a missing element or non-numeric text throws out of configureParse.
        status = Integer.parseInt(messageBody.getChild("Status").getValue().trim());
        // Description is optional; when the element is absent the field stays null, so callers of
        // getDescription must allow for null.
        description = messageBody.getChild("Description") != null ? messageBody.getChild("Description").getValue() : null;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
