/*
 * Stand-in for the host UI framework's unchecked exception (the host is not here).
 */
package com.ralbevex.cs.ui.framework;

public class UIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UIException(Throwable cause) {
		super(cause);
	}
}
