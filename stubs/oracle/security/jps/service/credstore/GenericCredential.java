/*
 * Stand-in for the credential store's generic credential (the library is not here): any
 * serializable object, such as a secret key.
 */
package oracle.security.jps.service.credstore;

public class GenericCredential extends Credential {

	private static final long serialVersionUID = 1L;

	private final Object credential;

	GenericCredential(Object credential) {
		this.credential = credential;
	}

	public Object getCredential() {
		return credential;
	}
}
