/*
 * Stand-in for the host content server's checked exception of real-time publishing data (the host
 * is not here).
 */
package com.ralbevex.cs.core.realtime;

public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}
}
