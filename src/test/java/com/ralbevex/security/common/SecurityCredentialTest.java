/*
 * SecurityCredential: encrypted credentials decoded with an external key, or with a key it keeps
 * in the credential store.
 */
package com.ralbevex.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Covers three ways a SecurityCredential gets the key that decodes its encrypted username and
 * password: a hex key string given to setExternalKey, a SecurityKeys object given to
 * setSecurityKeys, or, with only a credential-store map name, a key that initialize generates and
 * keeps in that map. In these tests initialize returns true when it encoded clear values and false
 * when it decoded encrypted ones.
 */
class SecurityCredentialTest {

	@Test
	void decodesWithAnExternalKey() throws Exception {
		String hexKey = "00CF3BA3E3CC6CC2887CA4115725F521";
		SecurityCrypto crypto = SecurityBasis.getInstance().getSecurityCrypto();
		Object key = crypto.generateSecretKey("AES", crypto.toHex(hexKey)).getPrivateKey();
		SecurityCredential credential = new SecurityCredential(crypto.encrypt("admin", key), crypto.encrypt("pw", key));
		credential.setExternalKey(hexKey);

		assertFalse(credential.initialize());
		assertEquals("admin", credential.getUsername());
		assertEquals("pw", credential.getPassword());
	}

	@Test
	void decodesWithKeysSetBeforehand() throws Exception {
		SecurityCrypto crypto = SecurityBasis.getInstance().getSecurityCrypto();
		SecurityKeys keys = crypto.generateSecretKey("AES", crypto.toHex("00CF3BA3E3CC6CC2887CA4115725F521"));
		// Only the password is encrypted here, and only the password is checked after initialize.
		SecurityCredential credential = new SecurityCredential("admin", crypto.encrypt("pw", keys.getPrivateKey()));
		credential.setSecurityKeys(keys);

		assertFalse(credential.initialize());
		assertEquals("pw", credential.getPassword());
	}

	@Test
	void keepsAGeneratedKeyInTheStoreAndDecodesWithIt() throws Exception {
		SecurityCredential clear = new SecurityCredential("admin", "password");
		clear.setCsfMapname("credentials");
		assertTrue(clear.initialize());
		assertNotEquals("password", clear.getEncodedPassword());

		// A second credential with the same map name decodes the first one's encoded values, which
		// works only if the generated key was kept in that map.
		SecurityCredential encoded = new SecurityCredential(clear.getEncodedUsername(), clear.getEncodedPassword());
		encoded.setCsfMapname("credentials");
		assertFalse(encoded.initialize());
		assertEquals("admin", encoded.getUsername());
		assertEquals("password", encoded.getPassword());
	}
}
