/*
 * Parses an incoming Inform body into device identity, an event list, retry and envelope counts,
 * the current time and a parameter list. configureParse runs the steps in a fixed order: device
 * id, events, scalar fields, then parameters. The parameter step also fixes the root name from the
 * first recognised parameter and builds a name-to-value map. The lazy getters for URL,
 * credentials, auth code, versions and uptime read that map under the root prefix and cache what
 * they find. They need parsing to have finished, because the map is null before then.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.struct.DeviceIdStruct;
import com.ys.acs.tr069.struct.EventStruct;
import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通知
 * 
 */
public class Inform extends CwmpMessage {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Event codes in the exact form they take in EventCode values; isEvent compares against these
     * strings character for character.
     */
    public static final String EVENT_BOOT_STRAP = "0 BOOTSTRAP";
    
    public static final String EVENT_BOOT = "1 BOOT";
    
    public static final String EVENT_PERIODIC = "2 PERIODIC";
    
    public static final String EVENT_SCHEDULED = "3 SCHEDULED";
    
    public static final String EVENT_VALUE_CHANGE = "4 VALUE CHANGE";
    
    public static final String EVENT_KICKED = "5 KICKED";
    
    public static final String EVENT_CONNECTION_REQUEST = "6 CONNECTION REQUEST";
    
    public static final String EVENT_TRANSFER_COMPLETE = "7 TRANSFER COMPLETE";
    
    /**
     * Holds "Device" or "InternetGatewayDevice", taken from the first parameter name that starts
     * with one of those prefixes; it stays null if no name does.
     */
    private String root;
    
    private String serialNumber;
    
    /**
     * This field, the credentials, the auth code, the versions and the uptime are filled by their
     * getters on first use. Null means not yet found, so a lookup that finds nothing is tried
     * again on the next call.
     */
    private String url;
    
    private String mac;
    
    private String conReqUser;
    
    private String conReqPass;
    
    private String authCode;
    
    private String softwareVersion;
    
    private String hardwareVersion;
    
    private DeviceIdStruct deviceIdStruct;
    
    private List<EventStruct> eventStructs;
    
    private List<ParameterValueStruct> parameterValueStructs;
    
    /**
     * Name-to-value view of parameterValueStructs, created by covertParameterStructToPairs at the
     * end of parsing.
     */
    private Map<String, String> parameterValuePairs;
    
    private int retryCount;
    
    /**
     * Stays 1 until configureParse replaces it with the parsed MaxEnvelopes value.
     */
    private int maxEnvelopes = 1;
    
    private String currentTime;
    
    private String uptime;
    
    /**
     * Creates a new instance of <code>Inform</code> .
     */
    public Inform() {
        // Both lists start empty, so their getters return an empty list rather than null before
        // parsing.
        super("Inform");
        eventStructs = new ArrayList<EventStruct>();
        parameterValueStructs = new ArrayList<ParameterValueStruct>();
    }
    
    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    protected void configureParse(MessageBody messageBody) {
        
        configureDeviceId(messageBody);
        
        configureEvent(messageBody);
        
        // RetryCount, MaxEnvelopes and CurrentTime are read without checks. A non-numeric count
        // makes Integer.parseInt throw NumberFormatException, which ends the parse before the
        // parameter list is read.
        retryCount = Integer.parseInt(messageBody.getChild("RetryCount").getValue());
        maxEnvelopes = Integer.parseInt(messageBody.getChild("MaxEnvelopes").getValue());
        currentTime = messageBody.getChild("CurrentTime").getValue();
        
        configureParameterValueStruct(messageBody);
    }
    
    /**
     * Manufacturer, OUI, ProductClass and SerialNumber are read without a null check. MAC is
     * optional and becomes an empty string when the element is absent.
     */
    private void configureDeviceId(MessageArgument argument) {
        MessageArgument deviceArg = argument.getChild("DeviceId");
        
        String manufacturer = deviceArg.getChild("Manufacturer").getValue();
        String oui = deviceArg.getChild("OUI").getValue();
        String productClass = deviceArg.getChild("ProductClass").getValue();
        serialNumber = deviceArg.getChild("SerialNumber").getValue();
        mac = deviceArg.getChild("MAC") != null ? deviceArg.getChild("MAC").getValue() : "";
        
        deviceIdStruct = new DeviceIdStruct(manufacturer, oui, productClass, serialNumber, mac);
        
    }
    
    /**
     * Turns each child of Event into an EventStruct, in document order. CommandKey may be absent
     * and is then stored as an empty string; EventCode is read without a check.
     */
    private void configureEvent(MessageArgument argument) {
        MessageArgument eventArg = argument.getChild("Event");
        
        Iterator<MessageArgument> events = eventArg.childIterator();
        
        while (events.hasNext()) {
            MessageArgument event = events.next();
            
            String eventCode = event.getChild("EventCode").getValue();
            String commandKey = event.getChild("CommandKey") != null ? event.getChild("CommandKey")
                    .getValue() : "";
            
            EventStruct eventStruct = new EventStruct(eventCode, commandKey);
            eventStructs.add(eventStruct);
        }
    }
    
    /**
     * Keeps each Name/Value pair, storing a missing Value element as an empty string. Root
     * detection is retried on each name until one matches. For example, names "X.A" then
     * "Device.DeviceInfo.UpTime" leave root null after the first and set it to "Device" on the
     * second.
     */
    private void configureParameterValueStruct(MessageArgument arg) {
        MessageArgument argument = arg.getChild("ParameterList");
        
        Iterator<MessageArgument> params = argument.childIterator();
        
        while (params.hasNext()) {
            MessageArgument param = params.next();
            MessageArgument name = param.getChild("Name");
            MessageArgument value = param.getChild("Value");
            ParameterValueStruct struct = new ParameterValueStruct(name.getValue(), 
                    value == null ? "" : value.getValue());
            
            parameterValueStructs.add(struct);
            
            if (root == null) {
                configureRootName(name.getValue());
            }
        }
        
        // The map is built after the loop from the full list, so it holds every parsed parameter.
        covertParameterStructToPairs();
        
    }
    
    public List<EventStruct> getEventStructs() {
        return eventStructs;
    }
    
    public List<ParameterValueStruct> getParameterValueStructs() {
        return parameterValueStructs;
    }
    
    public DeviceIdStruct getDeviceIdStruct() {
        return deviceIdStruct;
    }
    
    /**
     * If no parameter began with a known prefix this is null, and string concatenation then makes
     * the lazy getters look up keys starting with "null.".
     */
    public String getRoot() {
        // root -> Device\InternetGatewayDevice
        return root;
    }
    
    public String getSerialNumber() {
        return serialNumber;
    }
    
    public String getMAC() {
        return mac;
    }
    
    public int getMaxEnvelopes() {
        return maxEnvelopes;
    }
    
    public String getCurrentTime() {
        return currentTime;
    }
    
    public int getRetryCount() {
        return retryCount;
    }
    
    /**
     * Case-sensitive exact match against each event code. For example, isEvent(EVENT_BOOT) is true
     * only if some EventCode equals "1 BOOT".
     */
    public boolean isEvent(String event) {
        for (EventStruct e : eventStructs) {
            if (e.getEventCode().equals(event)) {
                return true;
            }
        }
        
        return false;
    }
    
    public String getUrl() {
        if (url == null) {
            String tmpUrl = parameterValuePairs.get(getRoot() + ".ManagementServer.ConnectionRequestURL");
            if (tmpUrl != null) {
                this.url = tmpUrl;
            } else {
                tmpUrl = parameterValuePairs.get(getRoot() + ".ManagementServer.UDPConnectionRequestAddress");
                if (tmpUrl != null) {
                	if (tmpUrl.indexOf(':') == -1) {
                		tmpUrl = "udp://" + tmpUrl + ":80";
                	} else {
                		tmpUrl = "udp://" + tmpUrl;
                	}
                    url = tmpUrl;
                }
            }
        }
        
        return url;
    }
    
    /**
     * Looks up the root-prefixed key and caches a non-null result. With root "Device", the key is
     * "Device.ManagementServer.ConnectionRequestUsername".
     */
    public String getConReqUser() {
        if (conReqUser == null) {
            conReqUser = getParameter(getRoot() + ".ManagementServer.ConnectionRequestUsername");
        }
        
        return conReqUser;
    }
    
    public String getConReqPass() {
        if (conReqPass == null) {
            conReqPass = getParameter(getRoot() + ".ManagementServer.ConnectionRequestPassword");
        }
        
        return conReqPass;
    }
    
    public String getAuthCode() {
        if (authCode == null) {
            authCode = getParameter(getRoot() + ".ManagementServer.AuthCode");
        }
        
        return authCode;
    }
    
    /**
     * Same look-up-and-cache pattern as the credential getters, using the DeviceInfo branch under
     * the root.
     */
    public String getSoftwareVersion() {
        if (softwareVersion == null) {
            softwareVersion = getParameter(getRoot() + ".DeviceInfo.SoftwareVersion");
        }
        
        return softwareVersion;
    }
    
    public String getHardwareVersion() {
        if (hardwareVersion == null) {
            hardwareVersion = getParameter(getRoot() + ".DeviceInfo.HardwareVersion");
        }
        
        return hardwareVersion;
    }
    
    public String getUptime() {
        if (uptime == null) {
            uptime = getParameter(getRoot() + ".DeviceInfo.UpTime");
        }
        
        return uptime;
    }
    
    /**
     * 获取节点默认前缀对应的值.
     * @param target .
     */
    public String getParameter(String target) {
        // Looks up the full parameter name as given, adding no prefix. It returns null for an
        // unknown name and throws NullPointerException if called before configureParse has built
        // the map.
        return parameterValuePairs.get(target);
    }
    
    /**
     * A name that matches neither prefix leaves root unchanged, so the next parameter gets its
     * turn.
     */
    private void configureRootName(String key) {
        if (key.startsWith("Device.")) {
            root = "Device";
        } else if (key.startsWith("InternetGatewayDevice.")) {
            root = "InternetGatewayDevice";
        }
    }
    
    /**
     * HashMap.put overwrites existing entries, so for a duplicated parameter name the later
     * entry's value wins.
     */
    private void covertParameterStructToPairs() {
        parameterValuePairs = new HashMap<String, String>();
        
        for (ParameterValueStruct pvs : parameterValueStructs) {
            parameterValuePairs.put(pvs.getName(), pvs.getValue());
        }
    }
}
