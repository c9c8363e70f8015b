/*
 * Collects name and value pairs through addParameterValueStruct, then writes them as a
 * SetParameterValues request body. Nothing is read back from a reply.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置参数值: ParameterList and an empty ParameterKey.
 */
public class SetParameterValues extends CwmpMessage {

    private static final long serialVersionUID = -7431281093245634718L;

    private List<ParameterValueStruct> parameterValueStructs = new ArrayList<ParameterValueStruct>();

    public SetParameterValues() {
        super("SetParameterValues");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        MessageArgument list = bodyPart.addMessageArgument(argumentFactory.createMessageArgument("ParameterList"));
        // The count comes from the list size when the body is built; for example, two pairs give
        // "cwmp:ParameterValueStruct[2]". Pairs added after building are not reflected in a body
        // already built.
        list.setAttribute("SOAP-ENC:arrayType", "cwmp:ParameterValueStruct[" + parameterValueStructs.size() + "]");
        for (ParameterValueStruct pvs : parameterValueStructs) {
            MessageArgument arg = list.addMessageArgument(argumentFactory.createMessageArgument("ParameterValueStruct"));
            arg.addMessageArgument(argumentFactory.createMessageArgument("Name")).setValue(pvs.getName());
            MessageArgument value = arg.addMessageArgument(argumentFactory.createMessageArgument("Value"));
            // Every value is typed xsd:string, whatever the parameter's real type.
            value.setAttribute("xsi:type", "xsd:string");
            value.setValue(pvs.getValue());
        }
        // Added after the list so that ParameterKey follows ParameterList in the body.
        bodyPart.addMessageArgument(argumentFactory.createMessageArgument("ParameterKey")).setValue("");
    }

    @Override
    protected void configureParse(MessageBody messageBody) {
    }

    /**
     * Returns this so that calls can be chained. Duplicate names are not checked, and with no
     * pairs the list is sent with size 0.
     */
    public SetParameterValues addParameterValueStruct(ParameterValueStruct pvs) {
        parameterValueStructs.add(pvs);
        return this;
    }
}
