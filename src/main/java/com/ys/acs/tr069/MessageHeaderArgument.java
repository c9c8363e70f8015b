/*
 * Marker subtype of Argument for header arguments; it adds no methods.
 */
package com.ys.acs.tr069;

public interface MessageHeaderArgument extends Argument {
    
}
