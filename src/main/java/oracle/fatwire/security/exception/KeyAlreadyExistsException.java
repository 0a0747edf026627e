/*
 * Thrown when a credential is added under a key that the credential store already holds.
 */
package oracle.fatwire.security.exception;

public class KeyAlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeyAlreadyExistsException(String message) {
		super(message);
	}
}
