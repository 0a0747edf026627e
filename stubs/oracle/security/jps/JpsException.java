/*
 * Stand-in for the platform security services' checked exception (the library is not here).
 */
package oracle.security.jps;

public class JpsException extends Exception {

	private static final long serialVersionUID = 1L;

	public JpsException(String message) {
		super(message);
	}

	public JpsException(String message, Throwable cause) {
		super(message, cause);
	}
}
