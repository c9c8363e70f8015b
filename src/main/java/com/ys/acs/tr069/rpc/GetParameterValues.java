/*
 * Builds a GetParameterValues request for exactly one name. configureBody adds a ParameterNames
 * array with a single string child; no reply data is read here.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

/**
 * 获取参数值: one full name, or a partial path ending with "." for all parameters below it.
 */
public class GetParameterValues extends CwmpMessage {

    private static final long serialVersionUID = -4367321745302245316L;

    private String parameterName;

    public GetParameterValues(String name) {
        super("GetParameterValues");
        this.parameterName = name;
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        MessageArgument names = bodyPart.addMessageArgument(argumentFactory.createMessageArgument("ParameterNames"));
        // The array size is fixed at 1 because exactly one string child is added on the next line.
        names.setAttribute("SOAP-ENC:arrayType", "xsd:string[1]");
        // The name is sent as given; a trailing dot is neither added nor checked.
        names.addMessageArgument(argumentFactory.createMessageArgument("string")).setValue(parameterName);
    }

    @Override
    protected void configureParse(MessageBody messageBody) {
    }
}
