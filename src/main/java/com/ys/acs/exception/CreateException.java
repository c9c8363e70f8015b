package com.ys.acs.exception;

/*
 * 创建异常
 */
public class CreateException extends Exception{
    
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of <code>CreateException</code> 
     * without detail message.
     */
    public CreateException() {
    }
    
    /**
     * Constructs an instance of <code>CreateException</code>
     * with the specified detail message.
     * @param msg the detail message.
     */
    public CreateException(String msg) {
        super(msg);
    }
    
    /**
     * Keeps the underlying cause attached, so a wrapped failure still shows its origin in the
     * stack trace.
     */
    public CreateException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
    
}
