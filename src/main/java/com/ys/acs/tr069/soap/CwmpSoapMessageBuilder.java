/*
 * Turns a CwmpMessage into a SOAPMessage in two passes. First the message fills a plain
 * CwmpArgument tree through buildBody. Then fill copies that tree recursively under a
 * cwmp-qualified body element. The envelope declares its namespaces before any element is added,
 * so attribute prefixes in the tree can resolve.
 */
package com.ys.acs.tr069.soap;

import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.cwmp.CwmpArgument;
import com.ys.acs.tr069.cwmp.CwmpMessage;

import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * Builds the SOAP envelope of a CwmpMessage: the cwmp:ID header, and a body element cwmp:Name
 * that configureBody fills.
 */
public class CwmpSoapMessageBuilder implements SoapMessageBuilder {

    public static final String CWMP_PREFIX = "cwmp";
    public static final String CWMP_URI = "urn:dslforum-org:cwmp-1-0";
    public static final String SOAP_ENC_PREFIX = "SOAP-ENC";
    public static final String SOAP_ENC_URI = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD_PREFIX = "xsd";
    public static final String XSD_URI = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI_PREFIX = "xsi";
    public static final String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

    @Override
    public SOAPMessage build(Message message) throws SOAPException {
        // Only CwmpMessage has buildBody, so any other Message is refused with a SOAPException
        // rather than failing on the cast.
        if (!(message instanceof CwmpMessage)) {
            throw new SOAPException("not a CWMP message: " + message);
        }
        // CwmpArgument::new serves as the ArgumentFactory, so each argument configureBody creates
        // is a CwmpArgument, and fill can copy its attributes.
        CwmpArgument body = new CwmpArgument(message.getName());
        ((CwmpMessage) message).buildBody(body, CwmpArgument::new);

        SOAPMessage soapMessage = MessageFactory.newInstance().createMessage();
        SOAPEnvelope envelope = soapMessage.getSOAPPart().getEnvelope();
        envelope.addNamespaceDeclaration(SOAP_ENC_PREFIX, SOAP_ENC_URI);
        envelope.addNamespaceDeclaration(XSD_PREFIX, XSD_URI);
        envelope.addNamespaceDeclaration(XSI_PREFIX, XSI_URI);
        envelope.addNamespaceDeclaration(CWMP_PREFIX, CWMP_URI);

        SOAPHeaderElement id = envelope.getHeader().addHeaderElement(envelope.createName("ID", CWMP_PREFIX, CWMP_URI));
        // mustUnderstand marks the ID header as one the device must process; its text is the
        // message's id.
        id.setMustUnderstand(true);
        id.addTextNode(message.getId());

        // Only this element is namespace-qualified; the children that fill adds are created by
        // bare name.
        SOAPElement element = envelope.getBody().addChildElement(message.getName(), CWMP_PREFIX, CWMP_URI);
        fill(element, body);
        // saveChanges applies the edits to the message before it is returned and written out.
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * Copies the attributes, the text and the children of argument into element; an attribute
     * name's prefix takes its namespace from the envelope.
     */
    private static void fill(SOAPElement element, MessageArgument argument) throws SOAPException {
        if (argument instanceof CwmpArgument) {
            for (Map.Entry<String, String> attribute : ((CwmpArgument) argument).getAttributes().entrySet()) {
                String name = attribute.getKey();
                // Keys take the form prefix:local, e.g. xsi:type splits into prefix xsi and local
                // name type.
                int colon = name.indexOf(':');
                String prefix = name.substring(0, colon);
                element.addAttribute(element.createQName(name.substring(colon + 1), prefix), attribute.getValue());
            }
        }
        // An argument with children gets child elements only; its own value is not written.
        if (argument.hasChild()) {
            Iterator<MessageArgument> children = argument.childIterator();
            while (children.hasNext()) {
                MessageArgument child = children.next();
                fill(element.addChildElement(child.getName()), child);
            }
        } else if (!argument.getValue().isEmpty()) {
            element.addTextNode(argument.getValue());
        }
    }
}
