/*
 * Reads a device's UploadResponse by taking its Status child as an int; the class builds no body
 * of its own.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * Status 0: the upload is done; 1: it has not yet finished and TransferComplete will follow.
 */
public class UploadResponse extends CwmpMessage {

    private static final long serialVersionUID = 7720391462071380451L;

    private int status;

    public UploadResponse() {
        super("UploadResponse");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
    }

    @Override
    protected void configureParse(MessageBody messageBody) {
        // Surrounding whitespace is trimmed. An absent Status or non-numeric text throws, which
        // CwmpMessageParser turns into a SOAPException.
        status = Integer.parseInt(messageBody.getChild("Status").getValue().trim());
    }

    public int getStatus() {
        return status;
    }
}
