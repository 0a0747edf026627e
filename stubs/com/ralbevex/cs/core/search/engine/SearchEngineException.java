/*
 * Stand-in for the host search's checked exception (the host is not here).
 */
package com.ralbevex.cs.core.search.engine;

public class SearchEngineException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchEngineException(Throwable cause) {
		super(cause);
	}
}
