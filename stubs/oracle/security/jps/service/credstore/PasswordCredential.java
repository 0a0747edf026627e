/*
 * Stand-in for the credential store's name and password credential (the library is not here). The
 * password is copied in and out, so a caller that blanks its array leaves the stored one intact.
 */
package oracle.security.jps.service.credstore;

import java.util.Calendar;

public class PasswordCredential extends Credential {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final char[] password;

	PasswordCredential(String name, char[] password, Calendar expiryTime) {
		this.name = name;
		this.password = password == null ? null : password.clone();
		setExpiryTime(expiryTime);
	}

	public String getName() {
		return name;
	}

	public char[] getPassword() {
		return password == null ? null : password.clone();
	}
}
