/*
 * Reads a fault reply into a code, a message and a list of per-parameter errors. parseBody calls
 * configureParse, which looks for the CWMP fault first and falls back to the SOAP fields.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A CWMP fault: the SOAP Fault whose detail holds cwmp:Fault with FaultCode and FaultString, and,
 * for SetParameterValues, one SetParameterValuesFault per rejected parameter.
 */
public class Fault extends CwmpMessage {

    private static final long serialVersionUID = 4402567382915513322L;

    private String faultCode;

    private String faultString;

    private List<String> detailFault = new ArrayList<String>();

    public Fault() {
        super("Fault");
    }

    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
    }

    /**
     * messageBody is the SOAP Fault element, or its cwmp:Fault detail.
     */
    @Override
    protected void configureParse(MessageBody messageBody) {
        // Starts from the element that was passed in, then switches to detail/Fault when present.
        // Either a SOAP Fault or a bare cwmp:Fault can then be parsed the same way.
        MessageArgument fault = messageBody;
        MessageArgument detail = messageBody.getChild("detail");
        if (detail != null && detail.getChild("Fault") != null) {
            fault = detail.getChild("Fault");
        }
        // The CWMP FaultCode wins; the SOAP faultcode is used only when it is absent. For example,
        // faultcode "Client" with a detail FaultCode "9003" gives faultCode "9003".
        faultCode = fault.getChild("FaultCode") != null ? fault.getChild("FaultCode").getValue()
                : valueOf(messageBody.getChild("faultcode"));
        faultString = fault.getChild("FaultString") != null ? fault.getChild("FaultString").getValue()
                : valueOf(messageBody.getChild("faultstring"));

        // Only SetParameterValuesFault children count. Each becomes "name: code string", for
        // example "Device.X: 9007 Invalid value". A missing part prints as "null".
        Iterator<MessageArgument> children = fault.childIterator();
        while (children.hasNext()) {
            MessageArgument child = children.next();
            if ("SetParameterValuesFault".equals(child.getName())) {
                detailFault.add(valueOf(child.getChild("ParameterName")) + ": "
                        + valueOf(child.getChild("FaultCode")) + " " + valueOf(child.getChild("FaultString")));
            }
        }
    }

    /**
     * Returns null instead of throwing when the child is missing.
     */
    private static String valueOf(MessageArgument argument) {
        return argument == null ? null : argument.getValue();
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    /**
     * Returns the internal list itself, so callers that change it change this fault.
     */
    public List<String> getDetailFault() {
        return detailFault;
    }
}
