/*
 * Stand-in for the ODL logging API's handler set-up error (the ODL library is not here).
 */
package oracle.core.ojdl.logging;

public class HandlerFactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public HandlerFactoryException(Throwable cause) {
		super(cause);
	}
}
