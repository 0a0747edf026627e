/*
 * CredentialKeyMigrator: stored crypto-library keys become JCE keys with the same bytes.
 */
package com.ralbevex.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Stores three entries in one map: a key made by the crypto-library provider, a JCE SecretKeySpec,
 * and a username and password entry. It then runs CredentialKeyMigrator.migrate over that map. The
 * result counts one migrated, one already migrated and one skipped entry, and the library key now
 * reads back as a JCE key equal to one built from the same bytes.
 */
class CredentialKeyMigratorTest {

	@Test
	void replacesLegacyKeysAndLeavesTheOthers() throws Exception {
		CredentialStorage store = new DefaultCredentialStore();
		byte[] raw = new JavaSecurityCrypto().toHex("000102030405060708090A0B0C0D0E0F");
		Object legacy = new OracleSecurityCrypto().generateSecretKey("AES", raw).getPrivateKey();
		store.setCredential("migration", "legacy", Map.of("credential", legacy));
		store.setCredential("migration", "current", Map.of("credential", new SecretKeySpec(raw, "AES")));
		store.setCredential("migration", "user", Map.of("username", "alice", "password", "pw".toCharArray()));

		CredentialKeyMigrator.MigrationResult result = CredentialKeyMigrator.migrate(store, "migration");
		assertEquals(1, result.getMigrated());
		assertEquals(1, result.getAlreadyMigrated());
		assertEquals(1, result.getSkipped());
		assertEquals(new SecretKeySpec(raw, "AES"), store.getCredential("migration", "legacy").get("credential"));
	}
}
