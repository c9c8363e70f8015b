/*
 * Message type whose build and parse hooks are both empty, so it adds no body content of its own.
 * It relies on the parent's no-argument constructor.
 */
package com.ys.acs.tr069.rpc;

import com.ys.acs.tr069.MessageBody;
import com.ys.acs.tr069.cwmp.ArgumentFactory;
import com.ys.acs.tr069.cwmp.CwmpMessage;

public class TR069ServiceEnding extends CwmpMessage {
	
	private static final long serialVersionUID = 1L;

	@Override
	protected void configureBody(MessageBody bodyPart,
			ArgumentFactory argumentFactory) {
		
		
	}

	@Override
	protected void configureParse(MessageBody messageBody) {
		
		
	}

}
