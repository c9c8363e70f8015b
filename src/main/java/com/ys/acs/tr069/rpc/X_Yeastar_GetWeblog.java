/*
 * Message named "X_Yeastar_GetWeblog" through its parent constructor. Both hooks are empty, so it
 * adds no body arguments when built and reads nothing when parsed.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

public class X_Yeastar_GetWeblog extends CwmpMessage{
		
	    private static final long serialVersionUID = -513832246684394682L;
	    
	    public X_Yeastar_GetWeblog() {
	        super("X_Yeastar_GetWeblog");
	    }
		
	    @Override
	    protected void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
          
	    }

	    @Override
	    protected void configureParse(MessageBody messageBody) {
	        
	    }

}
