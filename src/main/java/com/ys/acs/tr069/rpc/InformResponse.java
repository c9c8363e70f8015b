/*
 * Builds the reply to a device Inform. It carries MaxEnvelopes and the ID passed to the
 * constructor.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * 通知应答: MaxEnvelopes, sent with the cwmp:ID of the Inform it answers.
 */
public class InformResponse extends CwmpMessage {

    private static final long serialVersionUID = -1863870125542373164L;

    private int maxEnvelopes;

    public InformResponse(String id, int maxEnvelopes) {
        super("InformResponse");
        // Replaces the counter-generated ID that the super constructor assigned.
        setId(id);
        this.maxEnvelopes = maxEnvelopes;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        // Sent as decimal text, for example 1 becomes "1".
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("MaxEnvelopes")).setValue(Integer.toString(maxEnvelopes));
    }

    @Override
    protected void configureParse(MessageBody messageBody) {
    }
}
