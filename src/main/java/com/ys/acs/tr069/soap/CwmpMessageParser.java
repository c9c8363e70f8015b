/*
 * Maps an incoming SOAP envelope to a CwmpMessage by reflection. The body's first element names a
 * class in the rpc package; that class is built with its no-argument constructor and handed the
 * element as a CwmpArgument tree. Every failure, from an empty body to an unknown class or a
 * runtime error while parsing, surfaces as a SOAPException. The header ID is copied onto the
 * result last.
 */
package com.ys.acs.tr069.soap;

import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.cwmp.CwmpArgument;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.rpc.Fault;

import java.util.Iterator;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;

/**
 * Turns a SOAP envelope into the rpc class that its body element names, filled through
 * configureParse; a SOAP Fault becomes a Fault. The cwmp:ID of the header becomes the id.
 */
public class CwmpMessageParser implements MessageParser {

    /**
     * The trailing dot lets the body's local name be appended directly, e.g.
     * GetParameterValuesResponse becomes com.ys.acs.tr069.rpc.GetParameterValuesResponse.
     */
    private static final String RPC_PACKAGE = "com.ys.acs.tr069.rpc.";

    @Override
    public Message parse(SOAPMessage soapMessage) throws SOAPException {
        SOAPBody body = soapMessage.getSOAPBody();
        SOAPElement element = firstChild(body);
        if (element == null) {
            throw new SOAPException("empty SOAP body");
        }
        String name = element.getLocalName();
        CwmpMessage message;
        // With a Fault body the first child is the SOAP Fault element itself, so its tree, not an
        // rpc element, is given to Fault.
        if (body.hasFault()) {
            message = new Fault();
        } else {
            try {
                Class<?> clz = Class.forName(RPC_PACKAGE + name);
                // A class that exists but does not extend CwmpMessage fails the cast and is
                // reported like an unknown name.
                message = (CwmpMessage) clz.getConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new SOAPException("unsupported CWMP message " + name, e);
            }
        }
        // Runtime errors from configureParse, such as Integer.parseInt on a missing or non-numeric
        // Status, become a SOAPException, so callers handle a single exception type.
        try {
            message.parseBody(toArgument(element));
        } catch (RuntimeException e) {
            throw new SOAPException("malformed " + name + ": " + e, e);
        }
        String id = headerId(soapMessage.getSOAPHeader());
        if (id != null) {
            message.setId(id);
        }
        return message;
    }

    private static String headerId(SOAPHeader header) {
        if (header == null) {
            return null;
        }
        Iterator<?> elements = header.getChildElements();
        while (elements.hasNext()) {
            Object node = elements.next();
            // Matches on local name only, so an ID element under any prefix counts, and the first
            // match wins.
            if (node instanceof SOAPElement && "ID".equals(((SOAPElement) node).getLocalName())) {
                return ((SOAPElement) node).getValue();
            }
        }
        return null;
    }

    private static SOAPElement firstChild(SOAPElement parent) {
        Iterator<?> children = parent.getChildElements();
        while (children.hasNext()) {
            Object node = children.next();
            // Non-element nodes, such as the whitespace text between tags, are skipped.
            if (node instanceof SOAPElement) {
                return (SOAPElement) node;
            }
        }
        return null;
    }

    /**
     * Copies an element into a tree of CwmpArgument: local names, attributes, and the text of
     * leaf elements.
     */
    private static CwmpArgument toArgument(SOAPElement element) {
        CwmpArgument argument = new CwmpArgument(element.getLocalName(), element.getPrefix(), element.getNamespaceURI());
        org.w3c.dom.NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            argument.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        boolean hasElement = false;
        Iterator<?> children = element.getChildElements();
        while (children.hasNext()) {
            Object node = children.next();
            if (node instanceof SOAPElement) {
                hasElement = true;
                argument.addMessageArgument(toArgument((SOAPElement) node));
            }
        }
        // Text is kept only for leaves; an element with child elements loses any text lying
        // between them.
        if (!hasElement) {
            argument.setValue(element.getTextContent());
        }
        return argument;
    }
}
