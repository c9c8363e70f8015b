package com.ys.acs.exception;

/**
 * 设备请求会话关闭
 */
public class ReconnectException extends Exception{
    
    private static final long serialVersionUID = 1L;
    /**
     * Creates a new instance of <code>ReconnectException</code> 
     * without detail message.
     */
    public ReconnectException() {
    }
    
    /**
     * Constructs an instance of <code>ReconnectException</code> 
     * with the specified detail message.
     * @param msg the detail message.
     */
    public ReconnectException(String msg) {
        super(msg);
    }
    
    /**
     * Wraps the cause so the caller can tell a closed device session from the error that closed
     * it.
     */
    public ReconnectException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
    
}
