/*
 * SecurityBasis from the default security settings: passwords encrypted with the general key.
 */
package com.ralbevex.security.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbevex.security.util.CreateDefaultCredentialStore;

import org.junit.jupiter.api.Test;

/**
 * Uses the SecurityBasis singleton once the default credential store exists. encryptAuthpassword
 * marks its output with {AES-GCM-V2} and returns an already marked value unchanged.
 * decryptAuthpassword returns unmarked text as it is. The char[] overloads round-trip the same
 * way.
 */
class SecurityBasisTest {

	@Test
	void encryptsAndDecryptsPasswordsWithTheGeneralKey() {
		new CreateDefaultCredentialStore().createCredentialStore(true);
		SecurityBasis basis = SecurityBasis.getInstance();

		String encrypted = basis.encryptAuthpassword("s3cret");
		assertTrue(encrypted.startsWith("{AES-GCM-V2}"), encrypted);
		assertEquals(encrypted, basis.encryptAuthpassword(encrypted));
		assertEquals("s3cret", basis.decryptAuthpassword(encrypted));
		assertEquals("plain", basis.decryptAuthpassword("plain"));
		assertArrayEquals("s3cret".toCharArray(),
				basis.decryptAuthpassword(basis.encryptAuthpassword("s3cret".toCharArray())));
	}
}
