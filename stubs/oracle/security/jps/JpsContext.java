/*
 * Stand-in for the platform security services' context (the library is not here). The only
 * service it hands out is the credential store.
 */
package oracle.security.jps;

import oracle.security.jps.service.credstore.CredentialStore;

public class JpsContext {

	public <T> T getServiceInstance(Class<T> service) {
		return service == CredentialStore.class ? service.cast(new CredentialStore()) : null;
	}
}
