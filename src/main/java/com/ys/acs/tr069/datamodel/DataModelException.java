/*
 * Unchecked exception for data-model errors, so callers need not declare or catch it.
 */
package com.ys.acs.tr069.datamodel;

public class DataModelException extends RuntimeException {
    
    private static final long serialVersionUID = 6224863457360016526L;
    
    public DataModelException() {
    }
    public DataModelException(String message) {
        super(message);
    }
}
