/*
 * The credential-store tools run through their main, as from the command line, on the credential
 * store of the default security settings (in memory in tests).
 */
package com.ralbevex.security.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbevex.security.common.CredentialStorage;
import com.ralbevex.security.common.DefaultCredentialStore;
import com.ralbevex.security.common.SecurityBasis;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives CreateDefaultCredentialStore, ImportToCSF, ExportFromCSF and JCEKSstorepass through main
 * and checks what they print. The tools act on the credential store SecurityBasis hands out, and a
 * new DefaultCredentialStore sees their writes, so that store is shared across tests. For that
 * reason the first two tests put the four keys into a known state before they start.
 */
class CredentialStoreToolsTest {

	@TempDir
	Path dir;

	/** Runs a tool and returns what it printed. */
	static String printed(Executable tool) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer. finally restores System.out even when the
		// tool throws, so later output is not captured.
		System.setOut(new PrintStream(bytes, true));
		try {
			tool.execute();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	void createsTheFourKeysRefusesASecondRunAndReplacesOnRequest() throws Throwable {
		SecurityBasis basis = SecurityBasis.getInstance();
		CredentialStorage store = basis.getCredentialStorage();
		for (String key : new String[] { basis.getMasterKeyName(), basis.getTokenKeyName(), basis.getGeneralKeyName(),
				basis.getPasswordKeyName() }) {
			// Removing the four keys makes the next run a fresh creation whatever earlier tests
			// left; the null check skips keys that are absent.
			if (store.getCredential("sites", key) != null) {
				store.deleteCredential("sites", key);
			}
		}
		String created = printed(() -> CreateDefaultCredentialStore.main(new String[0]));
		assertTrue(created.contains("CREATED: Master encryption key [sites-masterkey]."), created);
		assertTrue(created.contains("CREATED: Password encryption key [sites-passwordkey]."), created);
		Object general = store.getCredential("sites", "sites-generalkey").get("credential");

		// A second run without arguments reports the existing keys and leaves the general key
		// unchanged.
		String refused = printed(() -> CreateDefaultCredentialStore.main(new String[0]));
		assertTrue(refused.contains("already exists"), refused);
		assertEquals(general, store.getCredential("sites", "sites-generalkey").get("credential"));

		// With Replace=YES the general key is overwritten, and SecurityBasis returns the new key
		// at once rather than the old one.
		String replaced = printed(() -> CreateDefaultCredentialStore.main(new String[] { "Replace=YES" }));
		assertTrue(replaced.contains("REPLACE: General encryption key [sites-generalkey]."), replaced);
		Object newGeneral = store.getCredential("sites", "sites-generalkey").get("credential");
		assertNotEquals(general, newGeneral);
		assertEquals(newGeneral, basis.getGeneralSecurityKeys().getPrivateKey());
	}

	@Test
	void importsAKeyFileAndExportsItBack() throws Throwable {
		new CreateDefaultCredentialStore().createCredentialStore(true);
		Path keys = dir.resolve("mine.keys");
		Path export = dir.resolve("export.keys");
		// Each key file line is name:algorithm:hex, and the name has no product prefix; the
		// REPLACE message shows the tool storing generalkey as sites-generalkey.
		List<String> lines = List.of("masterkey:AES:000102030405060708090A0B0C0D0E0F",
				"tokenskey:AES:101112131415161718191A1B1C1D1E1F", "generalkey:AES:202122232425262728292A2B2C2D2E2F",
				"passwordkey:AES:303132333435363738393A3B3C3D3E3F");
		Files.write(keys, lines);

		// createCredentialStore(true) above already filled all four keys, so without replace=yes
		// the import refuses.
		String refused = printed(() -> ImportToCSF.main(new String[] { "product=sites", "import=" + keys }));
		assertTrue(refused.contains("already exists"), refused);
		String imported = printed(() -> ImportToCSF.main(new String[] { "product=sites", "import=" + keys, "replace=yes" }));
		assertTrue(imported.contains("REPLACE: generalkey encryption key [sites-generalkey]."), imported);

		String exported = printed(() -> ExportFromCSF.main(new String[] { export.toString() }));
		assertTrue(exported.contains("was successful"), exported);
		// The export writes the imported lines back in the same format and order.
		assertEquals(lines, Files.readAllLines(export));
	}

	@Test
	void storesTheKeyStorePasswordAndReplacesIt() throws Throwable {
		String set = printed(() -> JCEKSstorepass.main(new String[] { "product=sites", "provider=sunjce", "storepass=first" }));
		assertTrue(set.contains("JCEKS storepass was set successfully for SUNJCE"), set);
		// A second call that names no provider replaces the password of the SUNJCE entry.
		printed(() -> JCEKSstorepass.main(new String[] { "product=sites", "storepass=second" }));

		// The entry name is JCEKSstore. plus the provider name; the provider goes in username and
		// the password is kept as char[].
		Map<String, Object> entry = new DefaultCredentialStore().getCredential("sites", "JCEKSstore.SUNJCE");
		assertEquals("SUNJCE", entry.get("username"));
		assertArrayEquals("second".toCharArray(), (char[]) entry.get("password"));
	}
}
