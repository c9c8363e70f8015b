/*
 * Checked exception that declares no constructors of its own, so it carries no message or cause.
 */
package com.ys;

public class NotFoundException extends Exception {
	private static final long serialVersionUID = 1099312894569480326L;
	
}
