/*
 * Builds a new JCEKS key store file holding four freshly generated 128-bit AES secret keys under
 * fixed aliases, each entry protected with the store's own password. createKeyStore starts an
 * empty store in the keyStore field, adds the entries through createSymmeticKey, then writes the
 * store to the given path, replacing any file already there. main takes the path and an optional
 * password from the arguments, prefers a password typed at the console, and blanks the password
 * array after a successful write.
 */
package com.ralbevex.security.util;

import com.ralbevex.security.common.JavaSecurityCrypto;
import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;
import com.ralbevex.security.common.SecurityKeys;

import java.io.Console;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * Key store utility.
 */
public class CreateDefaultKeyStore {
	private SecurityCrypto crypto = new JavaSecurityCrypto();
	private KeyStore keyStore = null;

	public void createKeyStore(String location, char[] password)
			throws Exception {
		keyStore = KeyStore.getInstance("JCEKS");
		// Loading with a null stream creates an empty store. This must come before setEntry,
		// because KeyStore rejects entries on a store that was never loaded.
		keyStore.load(null, password);

		createSymmeticKey("masterkey", password);
		createSymmeticKey("tokenskey", password);
		createSymmeticKey("generalkey", password);
		createSymmeticKey("passwordkey", password);

		FileOutputStream output = null;
		try {
			output = new FileOutputStream(location);
			keyStore.store(output, password);
		} catch (Exception ioe) {
			throw ioe;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void createSymmeticKey(String alias, char[] password)
			throws Exception {
		// The cast below requires the generated key object to be a javax.crypto SecretKey, which a
		// JCEKS secret entry needs.
		SecurityKeys secretKey = crypto.generateSecretKey("AES", 128);
		KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(
				(SecretKey) secretKey.getPrivateKey());
		keyStore.setEntry(SecurityBasis.getInstance().getSecurityMetaInfo().getUniqueKey(alias), entry,
				new KeyStore.PasswordProtection(password));
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out
					.println("CreateDefaultKeyStore: key store name is missing.");
			System.exit(1);
		}
		String storeName = args[0];
		char[] cpass = null;
		if (args.length >= 2) {
			cpass = args[1].toCharArray();
		}

		Console con = System.console();
		if (con != null) {
			// A password read from the console replaces any second argument. Without a console,
			// the argument value is used, or null if none was given.
			cpass = con.readPassword("Please enter store password for keystore %s: ", storeName);
		}

		if (cpass == null) {
			System.out
					.println("CreateDefaultKeyStore: Key store password was not specified.");
		} else {
			new CreateDefaultKeyStore().createKeyStore(storeName, cpass);
			Arrays.fill(cpass, ' ');
			System.out
					.println("CreateDefaultKeyStore: Key store " + storeName + " processed successfully.");
		}
	}
}
