/*
 * Header node of a message tree that adds three settings: a must-understand flag, a session
 * timeout held as a long, and a hold-request flag.
 */
package com.ys.acs.tr069;

/**
 * 头部参数接口继承自MessageArgument
 */
public interface MessageHeader extends MessageArgument {
    
    /**
     * 
     * @return <code>boolean<code> 判断是否必有参数
     */
    boolean isMustUnderstand();
    
    void setMustUnderstand(boolean mustUnderstand);
    
    long getSessionTimeOut();
    
    void setSessionTimeOut(long timeOut);
    
    boolean isHoldRequest();
    
    void setHoldRequest(boolean holdRequest);
    
}
