/*
 * Runs the vendor RPC message classes through the SOAP layer in both directions. Outgoing messages
 * are built by CwmpSoapMessageBuilder and checked element by element in the resulting body and
 * header. The incoming response is a hand-written envelope parsed by CwmpMessageParser and checked
 * field by field. No server or database is used.
 */
package com.ys.acs.tr069;

import static org.junit.Assert.assertEquals;

import com.ys.acs.dao.domain.WebLogStruct;
import com.ys.acs.tr069.rpc.X_Yeastar_GetWeblogResponse;
import com.ys.acs.tr069.rpc.X_Yeastar_N2NTunnel;
import com.ys.acs.tr069.rpc.X_Yeastar_SetWeblog;
import com.ys.acs.tr069.soap.CwmpMessageParser;
import com.ys.acs.tr069.soap.CwmpSoapMessageBuilder;
import com.ys.acs.tr069.struct.TunnelStruct;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The vendor RPCs through the SOAP builder and parser.
 */
public class VendorMessagesTest {

    /**
     * Parameters follow the id, so entry 2 carries "a=2" and entries can be told apart in the
     * output.
     */
    private static WebLogStruct weblog(int id, String action) {
        WebLogStruct weblog = new WebLogStruct();
        weblog.setId(id);
        weblog.setAction(action);
        weblog.setParameters("a=" + id);
        weblog.setFields("syscore");
        return weblog;
    }

    @Test
    public void setWeblogBuildsAListOfTwo() throws Exception {
        X_Yeastar_SetWeblog msg = new X_Yeastar_SetWeblog();
        msg.addWebLog(weblog(1, "add"));
        msg.addWebLog(weblog(2, "del"));
        SOAPMessage soap = new CwmpSoapMessageBuilder().build(msg);

        // The list is found by tag name; its SOAP-encoding arrayType attribute must give the item
        // type and the count of entries, here 2.
        Element list = (Element) soap.getSOAPBody().getElementsByTagName("WeblogList").item(0);
        assertEquals("cwmp:WebLogStruct[2]", list.getAttributeNS(CwmpSoapMessageBuilder.SOAP_ENC_URI, "arrayType"));
        NodeList entries = list.getElementsByTagName("WeblogStruct");
        assertEquals(2, entries.getLength());
        // The second entry checks the order: its ID text comes from the id and its Type from the
        // action.
        assertEquals("2", ((Element) entries.item(1)).getElementsByTagName("ID").item(0).getTextContent());
        assertEquals("del", ((Element) entries.item(1)).getElementsByTagName("Type").item(0).getTextContent());
        // The message id goes into the header's cwmp:ID, which is looked up by namespace, not by
        // prefix.
        assertEquals(msg.getId(), soap.getSOAPHeader().getElementsByTagNameNS(CwmpSoapMessageBuilder.CWMP_URI, "ID").item(0).getTextContent());
    }

    @Test
    public void n2nTunnelCarriesTheDeviceIp() throws Exception {
        TunnelStruct tunnel = new TunnelStruct();
        tunnel.setRemotePort(7654);
        tunnel.setDuration(600);
        // The device's n2n address is written out as LocalIp in the body.
        tunnel.setDevice_n2n_ip("n2n-device");
        X_Yeastar_N2NTunnel msg = new X_Yeastar_N2NTunnel();
        msg.setTunnel(tunnel);
        SOAPMessage soap = new CwmpSoapMessageBuilder().build(msg);
        assertEquals("n2n-device", soap.getSOAPBody().getElementsByTagName("LocalIp").item(0).getTextContent());
        assertEquals("7654", soap.getSOAPBody().getElementsByTagName("RemotePort").item(0).getTextContent());
    }

    @Test
    public void getWeblogResponseParsesItsEntries() throws Exception {
        // The body element name tells the parser which message class to build; inside each
        // WeblogStruct, ID, Type, Data and PriKey become id, action, parameters and fields.
        String xml = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cwmp=\""
                + CwmpSoapMessageBuilder.CWMP_URI + "\"><SOAP-ENV:Header><cwmp:ID>42</cwmp:ID></SOAP-ENV:Header><SOAP-ENV:Body>"
                + "<cwmp:X_Yeastar_GetWeblogResponse><WeblogList>"
                + "<WeblogStruct><ID>5</ID><Type>add</Type><Data>x=1</Data><PriKey>syscore</PriKey></WeblogStruct>"
                + "<WeblogStruct><ID>6</ID><Type>bulkdel</Type><Data>y=2</Data><PriKey>pbxcenter</PriKey></WeblogStruct>"
                + "</WeblogList></cwmp:X_Yeastar_GetWeblogResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        // The text/xml content type makes the SOAP message factory read the bytes as a SOAP
        // envelope.
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", "text/xml");
        SOAPMessage soap = MessageFactory.newInstance().createMessage(headers,
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        X_Yeastar_GetWeblogResponse msg = (X_Yeastar_GetWeblogResponse) new CwmpMessageParser().parse(soap);
        // The id is taken from the header's cwmp:ID, not from the body.
        assertEquals("42", msg.getId());
        assertEquals(2, msg.getWebLogs().size());
        // The parsed id is an Integer, so it is compared with a boxed value.
        assertEquals(Integer.valueOf(6), msg.getWebLogs().get(1).getId());
        assertEquals("bulkdel", msg.getWebLogs().get(1).getAction());
        assertEquals("y=2", msg.getWebLogs().get(1).getParameters());
        assertEquals("pbxcenter", msg.getWebLogs().get(1).getFields());
    }
}
