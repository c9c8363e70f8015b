package com.ys.acs.exception;

/**
 * 查找异常
 */
public class FinderException extends Exception{
    
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of <code>FinderException</code>
     * without detail message.
     */
    public FinderException() {
    }
    
    /**
     * Constructs an instance of <code>FinderException</code>
     * with the specified detail message.
     * @param msg the detail message.
     */
    public FinderException(String msg) {
        super(msg);
    }
    
    /**
     * Keeps the underlying cause attached, so a lookup failure still reports what went wrong below
     * it.
     */
    public FinderException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
    
}
