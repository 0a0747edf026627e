/*
 * Stand-in for one map (partition) of the credential store (the library is not here): the keys it
 * held when it was asked for.
 */
package oracle.security.jps.service.credstore;

import java.util.Set;

public class CredentialMap {

	private final Set<String> keys;

	CredentialMap(Set<String> keys) {
		this.keys = keys;
	}

	public Set<String> keySet() {
		return keys;
	}
}
