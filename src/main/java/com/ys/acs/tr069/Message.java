package com.ys.acs.tr069;

/**
 * 消息接口: one CWMP RPC, its request or its response.
 */
public interface Message {

    /**
     * @return the cwmp:ID of the SOAP header that carries the message
     */
    String getId();

    /**
     * @return the RPC name, the local name of the SOAP body element, e.g. "Inform"
     */
    String getName();
}
