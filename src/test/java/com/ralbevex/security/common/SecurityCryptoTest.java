/*
 * The crypto providers: the JCE one and the crypto-library one read each other's values, and the
 * version 2 providers write AES-GCM while still reading the older values.
 */
package com.ralbevex.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Each test makes the same AES key in two providers and encrypts with one provider and decrypts
 * with the other. The first test expects both providers to give identical {AES} ciphertext for the
 * same key and text, and equal SHA-256 digests. The second expects {AES-GCM-V2} output that each
 * version 2 provider reads from the other. It also checks that a value written by the first JCE
 * provider still decrypts with the version 2 one.
 */
class SecurityCryptoTest {

	/**
	 * Passed through toHex to get the key bytes both providers share.
	 */
	private static final String RAW_KEY = "000102030405060708090A0B0C0D0E0F";

	@Test
	void jceAndLibraryProvidersReadEachOthersValues() throws Exception {
		JavaSecurityCrypto jce = new JavaSecurityCrypto();
		OracleSecurityCrypto library = new OracleSecurityCrypto();
		Object jceKey = jce.generateSecretKey("AES", jce.toHex(RAW_KEY)).getPrivateKey();
		Object libraryKey = library.generateSecretKey("AES", library.toHex(RAW_KEY)).getPrivateKey();

		String encrypted = library.encrypt("secret value", libraryKey);
		assertTrue(encrypted.startsWith("{AES}"), encrypted);
		assertEquals(jce.encrypt("secret value", jceKey), encrypted);
		assertEquals("secret value", jce.decrypt(encrypted, jceKey));
		assertEquals(jce.messageDigest("SHA-256", "abc"), library.messageDigest("SHA-256", "abc"));
	}

	@Test
	void version2ProvidersWriteAesGcmAndReadOlderValues() throws Exception {
		JavaSecurityCryptoV2 jce = new JavaSecurityCryptoV2();
		OracleSecurityCryptoV2 library = new OracleSecurityCryptoV2();
		Object jceKey = jce.generateSecretKey("AES", jce.toHex(RAW_KEY)).getPrivateKey();
		Object libraryKey = library.generateSecretKey("AES", library.toHex(RAW_KEY)).getPrivateKey();

		String written = library.encrypt("secret value", libraryKey);
		assertTrue(written.startsWith("{AES-GCM-V2}"), written);
		assertEquals("secret value", jce.decrypt(written, jceKey));
		assertEquals("secret value", library.decrypt(jce.encrypt("secret value", jceKey), libraryKey));
		assertEquals("secret value", jce.decrypt(new JavaSecurityCrypto().encrypt("secret value", jceKey), jceKey));
	}
}
