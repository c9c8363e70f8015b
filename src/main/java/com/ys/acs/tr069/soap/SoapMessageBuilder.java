package com.ys.acs.tr069.soap;

import com.ys.acs.tr069.Message;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Builder of messages in SOAP format. Messages in binary format are converted in this class from
 * independent representation.
 */
public interface SoapMessageBuilder {
    /**
     * Builds a SOAPMessage from specified independent representation.
     * 
     * @param message an independent representation of a built message
     * @return SOAPMessage
     * @throws SOAPException if an error has occurred
     */
    SOAPMessage build(Message message) throws SOAPException;
}
