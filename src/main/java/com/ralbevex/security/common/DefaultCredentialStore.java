/*
 * Credential store bound to the JPS service. The no-argument constructor asks the current JPS
 * context for its CredentialStore instance and converts a JpsException into a
 * CredentialStoreException. The other constructor takes a store supplied by the caller.
 */
package com.ralbevex.security.common;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredentialStore;

public class DefaultCredentialStore extends CredentialStoreCore {
	public DefaultCredentialStore() throws CredentialStoreException {
		super();
		try {
	        JpsContextFactory jpsContextFactory = JpsContextFactory.getContextFactory();
	        JpsContext jpsContext = jpsContextFactory.getContext();
	        CredentialStore credentialStore = (CredentialStore) jpsContext
		        .getServiceInstance(CredentialStore.class);
			this.setCredentialStore(credentialStore);
		} catch (JpsException jpse) {
			throw new CredentialStoreException("Unable to access credential store " + jpse);
		}
	}

	public DefaultCredentialStore(CredentialStore credentialStore) {
		super(credentialStore);
	}
}
