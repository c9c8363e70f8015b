package com.ys.acs.tr069.soap;

import com.ys.acs.tr069.Message;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Parser of messages in SOAP format. SOAP messages are converted to binary form inside this
 * class to independent representation (success) or an exception (error).
 */
public interface MessageParser {
    /**
     * Parses a message in SOAP format.
     * 
     * @param soapMessage SOAP message
     * @return Message
     * @throws SOAPException if an error has occurred
     */
    Message parse(SOAPMessage soapMessage) throws SOAPException;
}
