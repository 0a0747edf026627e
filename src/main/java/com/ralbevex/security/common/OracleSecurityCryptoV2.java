/*
 * Extends the parent so that AES symmetric keys are encrypted with the platform's AES/GCM cipher,
 * while all other keys go to a separate plain parent instance in the legacy format. Binary output
 * is a random 12-byte nonce followed by the GCM ciphertext and tag. The string form is
 * "{AES-GCM-V2}" plus unpadded URL-safe Base64. String decryption recognises both the new prefix
 * and the legacy prefixes, so older values still read back.
 */
package com.ralbevex.security.common;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto provider that keeps the existing Oracle key generation
 * but stores new values in an authenticated AES-GCM format.
 */
public class OracleSecurityCryptoV2 extends OracleSecurityCrypto {

	private static final String AES_GCM_V2_PREFIX = "{AES-GCM-V2}";
	private static final int GCM_NONCE_LENGTH = 12;
	private static final int GCM_TAG_LENGTH = 128;

	private final SecureRandom secureRandom = new SecureRandom();
	/**
	 * A plain parent instance rather than super, so delegated calls run the parent's logic without
	 * re-entering these overrides.
	 */
	private final OracleSecurityCrypto legacyCrypto = new OracleSecurityCrypto();

	@Override
	public SecurityKeys generateSecretKey(String algorithm) throws Exception {
		// AES keys get 16 random bytes, which the byte[] overload writes into the key, giving a
		// 128-bit key.
		if ("AES".equalsIgnoreCase(algorithm)) {
			byte[] rawKey = new byte[16];
			secureRandom.nextBytes(rawKey);
			return generateSecretKey(algorithm, rawKey);
		}
		return super.generateSecretKey(algorithm);
	}

	@Override
	public boolean isEncrypted(String value) {
		// Null counts as not encrypted; the new prefix is matched case-insensitively before the
		// legacy ones are checked.
		return value != null
				&& (value.regionMatches(true, 0, AES_GCM_V2_PREFIX, 0, AES_GCM_V2_PREFIX.length())
						|| super.isEncrypted(value));
	}

	@Override
	public String encrypt(String value, Object secretKey) throws Exception {
		if (isEncrypted(value)) {
			return value;
		}
		if (!isAesKey(secretKey)) {
			return legacyCrypto.encrypt(value, secretKey);
		}

		return AES_GCM_V2_PREFIX
				+ Base64.getUrlEncoder().withoutPadding()
						.encodeToString(encrypt(value.getBytes(StandardCharsets.UTF_8), secretKey));
	}

	@Override
	public String decrypt(String value, Object secretKey) throws Exception {
		if (!isEncrypted(value)) {
			return value;
		}
		// Values with a legacy prefix go to the legacy instance, which strips that prefix and
		// decodes hex.
		if (!value.regionMatches(true, 0, AES_GCM_V2_PREFIX, 0, AES_GCM_V2_PREFIX.length())) {
			return legacyCrypto.decrypt(value, secretKey);
		}

		return new String(decrypt(Base64.getUrlDecoder().decode(value.substring(AES_GCM_V2_PREFIX.length())), secretKey),
				StandardCharsets.UTF_8);
	}

	@Override
	public byte[] encrypt(byte[] value, Object secretKey) throws Exception {
		if (!isAesKey(secretKey)) {
			return legacyCrypto.encrypt(value, secretKey);
		}

		// A fresh nonce is drawn on every call; with a 128-bit tag, a 5-byte plaintext gives 21
		// ciphertext bytes and 33 bytes in total.
		byte[] nonce = new byte[GCM_NONCE_LENGTH];
		secureRandom.nextBytes(nonce);

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, toJceAesKey(secretKey), new GCMParameterSpec(GCM_TAG_LENGTH, nonce));
		byte[] ciphertext = cipher.doFinal(value);

		byte[] encoded = Arrays.copyOf(nonce, nonce.length + ciphertext.length);
		System.arraycopy(ciphertext, 0, encoded, nonce.length, ciphertext.length);
		return encoded;
	}

	@Override
	public byte[] decrypt(byte[] encrypted, Object secretKey) throws Exception {
		if (!isAesKey(secretKey)) {
			return legacyCrypto.decrypt(encrypted, secretKey);
		}
		// At least one byte beyond the nonce is required, so an input of exactly 12 bytes is
		// rejected here.
		if (encrypted == null || encrypted.length <= GCM_NONCE_LENGTH) {
			throw new IllegalArgumentException("Invalid AES-GCM-V2 ciphertext");
		}

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, toJceAesKey(secretKey),
				new GCMParameterSpec(GCM_TAG_LENGTH, Arrays.copyOf(encrypted, GCM_NONCE_LENGTH)));
		// doFinal checks the tag, so altered data or the wrong key throws AEADBadTagException
		// instead of returning bytes.
		return cipher.doFinal(Arrays.copyOfRange(encrypted, GCM_NONCE_LENGTH, encrypted.length));
	}

	private SecretKeySpec toJceAesKey(Object secretKey) throws Exception {
		if (!isAesKey(secretKey)) {
			throw new IllegalArgumentException("AES-GCM-V2 requires an Oracle AES symmetric key");
		}
		// Key bytes are read reflectively through a public getBytes method; the JCE cipher rejects
		// lengths other than 16, 24 or 32 bytes when it is initialized.
		Method getBytes = secretKey.getClass().getMethod("getBytes");
		Object rawKey = getBytes.invoke(secretKey);
		if (!(rawKey instanceof byte[])) {
			throw new IllegalArgumentException("Oracle AES key does not expose key material");
		}
		return new SecretKeySpec((byte[]) rawKey, "AES");
	}

	private boolean isAesKey(Object secretKey) {
		// A symmetric key counts as AES when its algorithm name is AES in any letter case.
		return isSymmetricKey(secretKey) && "AES".equalsIgnoreCase(getAlgorithm(secretKey));
	}
}
