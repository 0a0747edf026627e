/*
 * JCEKSCredentialStore: the keys of a key store made by CreateDefaultKeyStore, opened with the
 * password JCEKSstorepass keeps in the credential store, and a user's credential saved in it.
 */
package com.ralbevex.security.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbevex.security.util.CreateDefaultKeyStore;
import com.ralbevex.security.util.JCEKSstorepass;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Map;

import javax.crypto.SecretKey;

import oracle.fatwire.security.common.SecurityMetaInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Builds a JCEKS file in a temporary directory, records its password in the credential store under
 * the prefix sites, and points a JCEKSCredentialStore at the file by its bare name. The file is
 * reachable only through a class loader over the temporary directory. The test therefore installs
 * that loader as the thread's context loader and puts the previous one back in finally, so later
 * code on this thread is unaffected.
 */
class JCEKSCredentialStoreTest {

	@Test
	void readsTheKeysAndKeepsUserCredentials(@TempDir Path dir) throws Exception {
		new CreateDefaultKeyStore().createKeyStore(dir.resolve("sites.jceks").toString(), "storepw".toCharArray());
		// The password recorded here is the one the key store was just created with, and the
		// prefix matches setUniquePrefix below.
		new JCEKSstorepass("sites").updateCredentialStore("storepw".toCharArray(), "SUNJCE");
		SecurityMetaInfo metaInfo = new SecurityMetaInfo();
		metaInfo.setUniquePrefix("sites");
		JCEKSCredentialStore store = new JCEKSCredentialStore();
		store.setKeyStoreJar("sites.jceks");
		store.setSecurityMetaInfo(metaInfo);

		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toUri().toURL() }, loader));
		try {
			assertTrue(store.getCredential("sites-generalkey").get("credential") instanceof SecretKey);
			store.setCredential("sites-app", Map.of("username", "alice", "password", "pw".toCharArray()));
			// An entry saved with the one-argument setter is found under the map named by the
			// unique prefix.
			Map<String, Object> user = store.getCredential("sites", "sites-app");
			assertEquals("alice", user.get("username"));
			assertArrayEquals("pw".toCharArray(), (char[]) user.get("password"));
			// Overwriting with a password that contains :: checks that such a value comes back
			// whole.
			store.setCredential("sites-app", Map.of("username", "alice", "password", "p::w".toCharArray()));
			assertArrayEquals("p::w".toCharArray(), (char[]) store.getCredential("sites-app").get("password"));
		} finally {
			thread.setContextClassLoader(loader);
		}
	}
}
