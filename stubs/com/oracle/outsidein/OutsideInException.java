/*
 * Stand-in for the Outside In library's failure (the library is not here).
 */
package com.oracle.outsidein;

public class OutsideInException extends Exception {

	private static final long serialVersionUID = 1L;

	public OutsideInException(String message) {
		super(message);
	}
}
