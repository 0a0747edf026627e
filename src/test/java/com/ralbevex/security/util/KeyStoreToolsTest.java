/*
 * The JCEKS key-store tools run through their main, as from the command line.
 */
package com.ralbevex.security.util;

import static com.ralbevex.security.util.CredentialStoreToolsTest.printed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbevex.security.common.JavaSecurityCrypto;
import com.ralbevex.security.common.SecurityBasis;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs CreateDefaultKeyStore, ImportToJCEKS and ExportFromJCEKS through main, capturing their
 * output with CredentialStoreToolsTest.printed. The key store files they write are opened with the
 * platform JCEKS KeyStore to check their entries. Each test gets a fresh temporary directory. The
 * export test instead writes the keys SecurityBasis holds once the default credential store
 * exists.
 */
class KeyStoreToolsTest {

	@TempDir
	Path dir;

	/**
	 * Loads a JCEKS file with the given store password; with a wrong password load throws.
	 */
	private static KeyStore load(Path file, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JCEKS");
		try (InputStream in = Files.newInputStream(file)) {
			keyStore.load(in, password.toCharArray());
		}
		return keyStore;
	}

	@Test
	void createsAKeyStoreUnderTheNamesTheSecurityBasisLooksUp() throws Throwable {
		Path store = dir.resolve("sites.jceks");
		String out = printed(() -> CreateDefaultKeyStore.main(new String[] { store.toString(), "storepw" }));
		assertTrue(out.contains("processed successfully"), out);

		KeyStore keyStore = load(store, "storepw");
		SecurityBasis basis = SecurityBasis.getInstance();
		assertEquals(4, keyStore.size());
		for (String name : new String[] { basis.getMasterKeyName(), basis.getTokenKeyName(), basis.getGeneralKeyName(),
				basis.getPasswordKeyName() }) {
			// Each key opens with the store password itself, so the tool uses it as the key
			// password too, and each key is 16 bytes long.
			assertEquals(16, keyStore.getKey(name, "storepw".toCharArray()).getEncoded().length, name);
		}
	}

	@Test
	void importsAKeyFileIntoAKeyStore() throws Throwable {
		Path store = dir.resolve("imported.jceks");
		Path keys = dir.resolve("mine.keys");
		// A key file of a single line is enough, and the key is stored as sites-generalkey
		// although no product is given.
		Files.write(keys, List.of("generalkey:AES:202122232425262728292A2B2C2D2E2F"));

		String out = printed(() -> ImportToJCEKS.main(new String[] { store.toString(), keys.toString(), "storepw" }));
		assertTrue(out.contains("was successful"), out);
		Key key = load(store, "storepw").getKey("sites-generalkey", "storepw".toCharArray());
		assertArrayEquals(new JavaSecurityCrypto().toHex("202122232425262728292A2B2C2D2E2F"), key.getEncoded());
	}

	@Test
	void exportsTheKeysTheSecurityBasisHolds() throws Throwable {
		new CreateDefaultCredentialStore().createCredentialStore(true);
		Path export = dir.resolve("export.keys");

		String out = printed(() -> ExportFromJCEKS.main(new String[] { export.toString() }));
		assertTrue(out.contains("was successful"), out);
		List<String> lines = Files.readAllLines(export);
		Key general = (Key) SecurityBasis.getInstance().getGeneralSecurityKeys().getPrivateKey();
		assertEquals(4, lines.size());
		// Index 2 holds the general key, written as generalkey:AES: followed by fromHex of its
		// encoded bytes.
		assertEquals("generalkey:AES:" + new JavaSecurityCrypto().fromHex(general.getEncoded()), lines.get(2));
	}
}
