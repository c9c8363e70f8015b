package com.ys.acs.tr069;

/**
 * 消息正文接口继承自MessageArgument
 */
public interface MessageBody extends MessageArgument {
    
    /**
     * 是否有异常.
     */
    boolean hasFault();
    
}
