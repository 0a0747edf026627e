/*
 * Stand-in for the credential store's credential factory (the library is not here).
 */
package oracle.security.jps.service.credstore;

import java.util.Calendar;

public class CredentialFactory {

	public static GenericCredential newGenericCredential(Object credential) {
		return new GenericCredential(credential);
	}

	public static PasswordCredential newPasswordCredential(String name, char[] password, Calendar expiryTime) {
		return new PasswordCredential(name, password, expiryTime);
	}
}
