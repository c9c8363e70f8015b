/*
 * Parses the WeblogList element of a response body into WebLogStruct entries, one per child, in
 * document order, and exposes them through getWebLogs. Each child's ID, Type, Data and PriKey go
 * into id, action, parameters and fields.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.dao.domain.WebLogStruct;
import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class X_Yeastar_GetWeblogResponse extends CwmpMessage {
    
    private static final long serialVersionUID = -8360787281384754490L;
    
    /**
     * Created empty in the constructor; parsing appends to it, so a second parse on one instance
     * keeps the first entries.
     */
    private List<WebLogStruct> weblogs;
    
    /**
     * Creates a new instance of <code>X_Yeastar_GetWeblogResponse</code> .
     */
    public X_Yeastar_GetWeblogResponse() {
        super("X_Yeastar_GetWeblogResponse");
        weblogs = new ArrayList<WebLogStruct>();
    }
    
    @Override
    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        
    }
    
    @Override
    protected void configureParse(MessageBody messageBody) {
        MessageArgument argument = messageBody.getChild("WeblogList");
        
        Iterator<MessageArgument> params = argument.childIterator();
        
        while (params.hasNext()) {
            MessageArgument param = params.next();
            MessageArgument id = param.getChild("ID");
            MessageArgument action = param.getChild("Type");
            MessageArgument parameters = param.getChild("Data");
            MessageArgument fields = param.getChild("PriKey");
            
            WebLogStruct struct = new WebLogStruct();

            // ID is the only field converted. "12" becomes 12, but "12a" makes Integer.parseInt
            // throw NumberFormatException, which stops the loop and leaves the entries added so
            // far in the list.
            struct.setId(Integer.parseInt(id.getValue()));
            struct.setAction(action.getValue());
            struct.setParameters(parameters.getValue());
            struct.setFields(fields.getValue());
            
            weblogs.add(struct);
        }
        
    }
    
    public List<WebLogStruct> getWebLogs() {
        return weblogs;
    }
    
}
