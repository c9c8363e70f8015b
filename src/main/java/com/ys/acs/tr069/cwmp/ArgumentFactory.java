package com.ys.acs.tr069.cwmp;

import com.ys.acs.tr069.MessageArgument;

/**
 * Creates the nodes of a message body while CwmpMessage.configureBody builds it.
 */
public interface ArgumentFactory {

    /**
     * Callers attach the result themselves with addMessageArgument, as the rpc classes do.
     */
    MessageArgument createMessageArgument(String name);
}
