/*
 * SecurityHandshake: a client encrypts its salt with the handed-out RSA key, and the AES keys
 * derived from it serve one request.
 */
package com.ralbevex.security.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * generateRSA hands out an id and an encoded public key, separated by a tab. The client encrypts
 * its salt with that key and passes the result, in the form fromHex gives, to generateAES with the
 * id. The same salt bytes then serve directly as the client's AES key for the request.
 * serviceRequest runs the executor for the first request and returns false for a second request
 * under the same id.
 */
class SecurityHandshakeTest {

	@Test
	void rsaThenAesKeysServeOneRequest() throws Exception {
		SecurityHandshake handshake = new SecurityHandshake();
		JavaSecurityCrypto client = new JavaSecurityCrypto();
		String[] idAndKey = handshake.generateRSA().split("\t");

		PublicKey publicKey = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(client.toHex(idAndKey[1])));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] salt = client.toHex("000102030405060708090A0B0C0D0E0F");
		assertTrue(handshake.generateAES(idAndKey[0], client.fromHex(rsa.doFinal(salt))));

		String request = client.encrypt("hello", new SecretKeySpec(salt, "AES"));
		IHandshakeExecutor executor = (id, payload, keys) -> {
			try {
				return "hello".equals(handshake.getCrypto().decrypt((String) payload, keys.getPrivateKey()));
			} catch (Exception e) {
				return false;
			}
		};
		assertTrue(handshake.serviceRequest(idAndKey[0], request, executor));
		assertFalse(handshake.serviceRequest(idAndKey[0], request, executor));
	}
}
