/*
 * Reads a GetParameterValues reply into a list of name and value pairs, in the order the device
 * sent them. parseBody fills the list and getParameterValueStructs returns it.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetParameterValuesResponse extends CwmpMessage {

    private static final long serialVersionUID = 2571379658323587765L;

    private List<ParameterValueStruct> parameterValueStructs = new ArrayList<ParameterValueStruct>();

    public GetParameterValuesResponse() {
        super("GetParameterValuesResponse");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
    }

    /**
     * A missing Value reads as "".
     */
    @Override
    protected void configureParse(MessageBody messageBody) {
        // Expects a ParameterList child and a Name in every entry; if the body getChild returns
        // null for a missing element, the following call throws NullPointerException.
        Iterator<MessageArgument> params = messageBody.getChild("ParameterList").childIterator();
        while (params.hasNext()) {
            MessageArgument param = params.next();
            MessageArgument value = param.getChild("Value");
            // Each entry is added as it is read, so duplicate names from the device are kept as
            // separate pairs.
            parameterValueStructs.add(new ParameterValueStruct(param.getChild("Name").getValue(),
                    value == null ? "" : value.getValue()));
        }
    }

    public List<ParameterValueStruct> getParameterValueStructs() {
        // Returns the internal list itself, not a copy.
        return parameterValueStructs;
    }
}
