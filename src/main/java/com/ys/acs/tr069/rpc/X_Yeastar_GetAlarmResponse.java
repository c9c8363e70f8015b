/*
 * Parses the AlarmMessageList element of a response body into AlarmMessageStruct entries, one per
 * child, in document order. configureParse appends to the list created in the constructor,
 * getAlarmMessage exposes that list, and setAlarmMessage replaces it wholesale.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.dao.domain.AlarmMessageStruct;
import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class X_Yeastar_GetAlarmResponse extends CwmpMessage {
    
    private static final long serialVersionUID = 6371471403144408632L;
    
    /**
     * Starts empty; parsing appends to it, so a second parse on the same instance keeps the
     * earlier entries.
     */
    private List<AlarmMessageStruct> alarmMessage;
    
    /**
     * Creates a new instance of <code>X_Yeastar_GetAlarmResponse</code> .
     */
    public X_Yeastar_GetAlarmResponse() {
        super("X_Yeastar_GetAlarmResponse");
        alarmMessage = new ArrayList<AlarmMessageStruct>();
    }
    
    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        
    }
    
    @Override
    protected void configureParse(MessageBody messageBody) {
        MessageArgument argument = messageBody.getChild("AlarmMessageList");
        
        Iterator<MessageArgument> params = argument.childIterator();
        
        while (params.hasNext()) {
            MessageArgument param = params.next();
            // EventId, Params and HappenTime are copied as raw strings with no conversion or null
            // check, so each must be present and keeps whatever format the device sent.
            MessageArgument eventId = param.getChild("EventId");
            MessageArgument parameters = param.getChild("Params");
            MessageArgument happenTime = param.getChild("HappenTime");
            
            AlarmMessageStruct struct = new AlarmMessageStruct();

                struct.setEventId(eventId.getValue());
                struct.setParams(parameters.getValue());
                struct.setHappenTime(happenTime.getValue());
                alarmMessage.add(struct);
        }
        
    }
    
    /**
     * Returns the list itself rather than a copy, so callers see and can change the parsed
     * entries.
     */
    public List<AlarmMessageStruct> getAlarmMessage() {
        return alarmMessage;
    }  
    
    public void setAlarmMessage(List<AlarmMessageStruct> alarmMessage) {
		this.alarmMessage = alarmMessage;
	}
    
}
