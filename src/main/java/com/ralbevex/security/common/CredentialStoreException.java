/*
 * Checked exception for credential store failures, created only within this package.
 */
package com.ralbevex.security.common;

public class CredentialStoreException extends Exception {

	static final long serialVersionUID = 6141813422906721652L;

	CredentialStoreException(Exception ex) {
		super(ex);
	}

	CredentialStoreException(String se) {
		super(se);
	}
}
