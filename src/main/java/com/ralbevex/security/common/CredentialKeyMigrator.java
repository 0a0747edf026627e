/*
 * Rewrites every credential in one map whose credential field holds a legacy symmetric key,
 * storing an equal SecretKeySpec in its place. migrate walks the map's keys and sorts each entry
 * into one of three outcomes. For legacy entries it builds the replacement by reflection, then
 * deletes, re-stores and reads back the entry. If the store call or the read-back check fails, it
 * puts the old fields back. MigrationResult counts the outcomes, and normalizeForStorage offers
 * the same conversion to callers about to store a value.
 */
package com.ralbevex.security.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

/**
 * Converts credential store entries that hold a legacy
 * {@code oracle.security.crypto.core.SymmetricKey} into {@code SecretKeySpec}.
 */
public final class CredentialKeyMigrator {
	public static final String LEGACY_SYMMETRIC_KEY = "oracle.security.crypto.core.SymmetricKey";

	private CredentialKeyMigrator() {
	}

	/**
	 * Returns zero counts when the map is absent. Entries whose read returns null are counted
	 * nowhere. A legacy key that cannot be converted raises IllegalArgumentException out of the
	 * loop, leaving entries handled earlier already rewritten.
	 */
	public static MigrationResult migrate(CredentialStorage credentialStorage, String mapName)
			throws CredentialStoreException {
		MigrationResult result = new MigrationResult();
		if (!credentialStorage.isMapNameStored(mapName)) {
			return result;
		}

		ArrayList<String> keys = credentialStorage.getKeys(mapName);
		for (String key : keys) {
			Map<String, Object> credential = credentialStorage.getCredential(mapName, key);
			if (credential == null) {
				continue;
			}
			Object value = credential.get(CredentialStorage._CREDENTIAL);
			if (value instanceof SecretKeySpec) {
				result.alreadyMigrated++;
				continue;
			}
			if (!isLegacySymmetricKey(value)) {
				result.skipped++;
				continue;
			}

			SecretKeySpec replacement = toSecretKeySpec(value);
			// Two copies: original keeps the legacy value for rollback, updated gets the new key,
			// and the map the store returned is left unchanged.
			Map<String, Object> original = new HashMap<String, Object>(credential);
			Map<String, Object> updated = new HashMap<String, Object>(credential);
			updated.put(CredentialStorage._CREDENTIAL, replacement);
			replaceCredential(credentialStorage, mapName, key, original, updated, replacement);
			result.migrated++;
		}
		return result;
	}

	public static Object normalizeForStorage(Object value) {
		return isLegacySymmetricKey(value) ? toSecretKeySpec(value) : value;
	}

	/**
	 * Matches the exact runtime class name, so a subclass of the legacy type is not treated as
	 * legacy and no compile-time link to that type is needed.
	 */
	public static boolean isLegacySymmetricKey(Object value) {
		return value != null && LEGACY_SYMMETRIC_KEY.equals(value.getClass().getName());
	}

	private static SecretKeySpec toSecretKeySpec(Object legacyKey) {
		try {
			// The IllegalArgumentException for missing bytes or algorithm is thrown inside this
			// try, so callers see it wrapped as the generic conversion error, like any reflection
			// failure.
			Method getBytes = legacyKey.getClass().getMethod("getBytes");
			Method getAlgorithm = legacyKey.getClass().getMethod("getAlgorithm");
			byte[] bytes = (byte[]) getBytes.invoke(legacyKey);
			String algorithm = (String) getAlgorithm.invoke(legacyKey);
			if (bytes == null || algorithm == null || algorithm.trim().length() == 0) {
				throw new IllegalArgumentException("Legacy symmetric key does not contain algorithm and key bytes");
			}
			return new SecretKeySpec(bytes.clone(), algorithm);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to convert legacy symmetric key", e);
		}
	}

	private static void replaceCredential(CredentialStorage credentialStorage, String mapName, String key,
			Map<String, Object> original, Map<String, Object> updated, SecretKeySpec replacement)
			throws CredentialStoreException {
		// Deletion comes first; if it throws, the entry is untouched and nothing is rolled back.
		// Once it succeeds, a failed store or a read-back mismatch restores the original and
		// rethrows.
		credentialStorage.deleteCredential(mapName, key);
		try {
			credentialStorage.setCredential(mapName, key, updated);
			verify(credentialStorage.getCredential(mapName, key), replacement, mapName, key);
		} catch (CredentialStoreException replacementFailure) {
			restoreOriginalCredential(credentialStorage, mapName, key, original, replacementFailure);
			throw replacementFailure;
		}
	}

	private static void restoreOriginalCredential(CredentialStorage credentialStorage, String mapName, String key,
			Map<String, Object> original, CredentialStoreException failure) {
		// A failed delete is ignored so the re-store is still tried; a failed re-store is attached
		// as suppressed to the error the caller receives.
		try {
			credentialStorage.deleteCredential(mapName, key);
		} catch (CredentialStoreException ignored) {
		}
		try {
			credentialStorage.setCredential(mapName, key, original);
		} catch (CredentialStoreException rollbackFailure) {
			failure.addSuppressed(rollbackFailure);
		}
	}

	private static void verify(Map<String, Object> credential, SecretKeySpec expected, String mapName, String key)
			throws CredentialStoreException {
		Object stored = credential == null ? null : credential.get(CredentialStorage._CREDENTIAL);
		if (!(stored instanceof SecretKeySpec)) {
			throw new CredentialStoreException("Credential migration did not store SecretKeySpec for map " + mapName
					+ ", key " + key);
		}
		SecretKeySpec actual = (SecretKeySpec) stored;
		// Algorithm names compare case-insensitively, so AES and aes match, while the key bytes
		// must be identical.
		if (!expected.getAlgorithm().equalsIgnoreCase(actual.getAlgorithm())
				|| !Arrays.equals(expected.getEncoded(), actual.getEncoded())) {
			throw new CredentialStoreException("Credential migration verification failed for map " + mapName
					+ ", key " + key);
		}
	}

	public static final class MigrationResult {
		private int migrated;
		private int alreadyMigrated;
		private int skipped;

		public int getMigrated() {
			return migrated;
		}

		public int getAlreadyMigrated() {
			return alreadyMigrated;
		}

		public int getSkipped() {
			return skipped;
		}
	}
}
