/*
 * Wraps a crypto core library behind SecurityCrypto, with decodeAlgorithm mapping string algorithm
 * names to the identifiers used by key generation, encryption, decryption and digests. The
 * byte-array encrypt and decrypt pick either a padded symmetric cipher or an asymmetric cipher
 * from the key's own algorithm name and bit length. The string forms wrap them by adding or
 * stripping a "{ALG}" prefix and converting between bytes and uppercase hex. isEncrypted's prefix
 * test gates both string methods, so a prefixed value is never encrypted again and an unprefixed
 * one is returned as is.
 */
package com.ralbevex.security.common;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;

import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.Cipher;
import oracle.security.crypto.core.DSAKeyPairGenerator;
import oracle.security.crypto.core.Key;
import oracle.security.crypto.core.KeyPair;
import oracle.security.crypto.core.KeyPairGenerator;
import oracle.security.crypto.core.MessageDigest;
import oracle.security.crypto.core.Padding;
import oracle.security.crypto.core.RandomBitsSource;
import oracle.security.crypto.core.SHA1RandomBitsSource;
import oracle.security.crypto.core.SymmetricKey;
import oracle.security.crypto.core.SymmetricKeyGenerator;

/**
 * Class to provide the common encryption services
 */
public class OracleSecurityCrypto implements SecurityCrypto {

	/**
	 * Holds one row of the probe table in checkProviders: the name reported on success, the
	 * identifier to instantiate, and whether to probe it with a secret key or a key pair.
	 */
	private class ProviderList {

		String name;
		AlgorithmIdentifier algorithm;
		boolean symmetric;

		ProviderList(String name, AlgorithmIdentifier algorithm, boolean symmetric) {
			this.name = name;
			this.algorithm = algorithm;
			this.symmetric = symmetric;
		}

		public String getName() {
			return this.name;
		}

		public AlgorithmIdentifier getAlgorithm() {
			return this.algorithm;
		}
		
		public boolean isSymmetric() {
			return this.symmetric;
		}
	}

	/**
	 * This method is required to validate if the Oracle Security Providers
	 * are installed correctly.
	 * @return names of the algorithms that could be instantiated
	 */
	public ArrayList<String> checkProviders() {
		// Symmetric rows are probed with a generated secret key and the rest with a generated key
		// pair; the result keeps this table's order.
		ProviderList providerList[] = {
				new ProviderList("aes128_CBC",AlgID.aes128_CBC,true),
				new ProviderList("aes128_ECB",AlgID.aes128_ECB,true),
				new ProviderList("aes192_CBC",AlgID.aes192_CBC,true),
				new ProviderList("aes192_ECB",AlgID.aes192_ECB,true),
				new ProviderList("aes256_CBC",AlgID.aes256_CBC,true),
				new ProviderList("aes256_ECB",AlgID.aes256_ECB,true),
				new ProviderList("BLOWFISH",AlgID.BLOWFISH,true),
				new ProviderList("blowfishCBC",AlgID.blowfishCBC,true),
				new ProviderList("blowfishECB",AlgID.blowfishECB,true),
				new ProviderList("DES_EDE3_CBC",AlgID.DES_EDE3_CBC,true),
				new ProviderList("DES_EDE3_ECB",AlgID.DES_EDE3_ECB,true),
				new ProviderList("desCBC",AlgID.desCBC,true),
				new ProviderList("desECB",AlgID.desECB,true),
				new ProviderList("dsa",AlgID.dsa,false),
				new ProviderList("dsaOld",AlgID.dsaOld,false),
				new ProviderList("dsaWithSHA",AlgID.dsaWithSHA,false),
				new ProviderList("dsaWithSHA1",AlgID.dsaWithSHA1,false),
				new ProviderList("dsaWithSHA1Old",AlgID.dsaWithSHA1Old,false),
				new ProviderList("rsaEncryption",AlgID.rsaEncryption,false),
				new ProviderList("rsaWithOAEPEncoding",AlgID.rsaWithOAEPEncoding,false),
				new ProviderList("rsaWithV15Encoding",AlgID.rsaWithV15Encoding,false),
				new ProviderList("rsaWithOAEPMD5MGF1Encoding",AlgID.rsaWithOAEP_MD5_MGF1,false),
				new ProviderList("rsaWithOAEPSHA256MGF1Encoding",AlgID.rsaWithOAEP_SHA256_MGF1,false),
				new ProviderList("rsaWithOAEPSHA384MGF1Encoding",AlgID.rsaWithOAEP_SHA384_MGF1,false),
				new ProviderList("rsaWithOAEPSHA512MGF1Encoding",AlgID.rsaWithOAEP_SHA512_MGF1,false)
		};
		
		ArrayList<String> results = new ArrayList<String>();

		// Each algorithm is probed on its own: any exception from key generation or cipher
		// creation drops only that name, so a missing provider shows up as an absent entry, and if
		// nothing works the list is empty.
		for (ProviderList provider : providerList) {
			try {
				if (provider.isSymmetric()) {
					SymmetricKeyGenerator  keyGenerator =
							SymmetricKeyGenerator.getInstance(provider.getAlgorithm());
					SymmetricKey key = keyGenerator.generateKey();
					Cipher.getInstance(provider.getAlgorithm(), key);
				} else {
					KeyPairGenerator kpg =
						      KeyPairGenerator.getInstance(provider.getAlgorithm());
					KeyPair kp = kpg.generateKeyPair();
					// Only the public half is used to build the cipher; the private key is
					// discarded.
					Cipher.getInstance(kp.getPublic());
				}
				// Reached only when every step above succeeded for this algorithm.
				results.add(provider.getName());
			} catch (Exception ex) {}
		}
		return results;
	}
	
	
	/**
	 * Maps a case-insensitive name to an identifier, and keysize matters only for AES. For AES, 0
	 * or 128 gives aes128_ECB, 192 and 256 give the larger variants, and any other size such as 64
	 * falls through every branch and throws. SHA and SHA1 map to the same identifier.
	 */
	private AlgorithmIdentifier decodeAlgorithm(String algorithm,
			int keysize) throws Exception {
		if (algorithm.equalsIgnoreCase("AES") && (keysize == 0 || keysize == 128)) {
			return AlgID.aes128_ECB;
		} else if (algorithm.equalsIgnoreCase("AES") && (keysize == 192)) {
			return AlgID.aes192_ECB;
		} else if (algorithm.equalsIgnoreCase("AES") && (keysize == 256)) {
			return AlgID.aes256_ECB;
		} else if (algorithm.equalsIgnoreCase("DES")) {
			return AlgID.desECB;
		} else if (algorithm.equalsIgnoreCase("RSA")) {
			return AlgID.rsaEncryption;
		} else if (algorithm.equalsIgnoreCase("DSA")) {
			return AlgID.dsa;
		} else if (algorithm.equalsIgnoreCase("SHA")) {
			return AlgID.sha_1;
		} else if (algorithm.equalsIgnoreCase("SHA1")) {
			return AlgID.sha_1;
		} else if (algorithm.equalsIgnoreCase("SHA-256")) {
			return AlgID.sha_256;
		} else if (algorithm.equalsIgnoreCase("SHA-384")) {
			return AlgID.sha_384;
		} else if (algorithm.equalsIgnoreCase("SHA-512")) {
			return AlgID.sha_512;
		} else if (algorithm.equalsIgnoreCase("MD2")) {
			return AlgID.md2;
		} else if (algorithm.equalsIgnoreCase("MD4")) {
			return AlgID.md4;
		} else if (algorithm.equalsIgnoreCase("MD5")) {
			return AlgID.md5;
		} else {
			throw new RuntimeException("Unrecognized security encryption/digest algorithm: "+
										algorithm);
		}

	}

	/*
	 * Generate keys for the algorithm from random key material.
	 */
	public SecurityKeys generateSecretKey(String stringAlgorithm)
			throws Exception {
		// Uses 16 fresh random bytes as key data, so each call yields new material; for AES this
		// becomes a 128-bit key because the byte[] overload passes keysize 0.
		return generateSecretKey(stringAlgorithm, getDefaultKey());
	}

	private byte[] getDefaultKey() {
		byte[] b = new byte[16];
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(b);
		return b;
	}

	/**
	 * Unlike the byte[] overload, keysize picks the AES variant here, e.g. ("AES", 256) gives
	 * aes256_ECB, and the generator's own key is returned as both halves.
	 */
	public SecurityKeys generateSecretKey(String algorithmIdentifier,
			int keysize) throws Exception {

		AlgorithmIdentifier algorithm = decodeAlgorithm(algorithmIdentifier, keysize);
		
		SymmetricKeyGenerator  keyGenerator =
			      SymmetricKeyGenerator.getInstance(algorithm);
		SymmetricKey symmetricKey = keyGenerator.generateKey();
		
		return new SecurityKeys(algorithmIdentifier, symmetricKey, symmetricKey);
	}

	public SecurityKeys generateSecretKey(String stringAlgorithm, byte[] keyData)
			throws Exception {
		// The seeded source is used only for RSA and DSA pair generation; symmetric keys take
		// keyData directly further down.
		RandomBitsSource rbs = new SHA1RandomBitsSource();
		rbs.seed(keyData);

		// Resolved before the branch, so an unknown name throws before any key work is done;
		// keysize 0 means AES always maps to the 128-bit identifier here.
		AlgorithmIdentifier algorithm = decodeAlgorithm(stringAlgorithm, 0);

		if (stringAlgorithm.equalsIgnoreCase("RSA") || stringAlgorithm.equalsIgnoreCase("DSA")) {
			KeyPairGenerator kpg = null;
			if (stringAlgorithm.equalsIgnoreCase("DSA")) {
				// DSA pairs come from a directly constructed DSA generator instead of the factory
				// used for RSA.
				kpg = new DSAKeyPairGenerator();
			} else {
				kpg = KeyPairGenerator.getInstance(algorithm);
			}

			// Both pair types are initialized to 2048 bits with the source seeded from keyData.
			kpg.initialize(2048, rbs);
			KeyPair kp = kpg.generateKeyPair();
			return new SecurityKeys(stringAlgorithm, kp.getPublic(), kp.getPrivate());
		}

		SymmetricKeyGenerator keyGenerator = SymmetricKeyGenerator.getInstance(algorithm);

		SymmetricKey symmetricKey = keyGenerator.generateKey();
		// Overwrites the freshly generated key with the caller's bytes, so the key material is
		// exactly keyData, e.g. 16 bytes for a 128-bit AES key.
		symmetricKey.setBytes(keyData);

		return new SecurityKeys(stringAlgorithm, symmetricKey, symmetricKey);
	}

	/**
	 * Is string encrypted?
	 * 
	 * @param value
	 * @return true if value is encrypted
	 */
	public boolean isEncrypted(String value) {
		// Case-insensitive prefix check; a null value throws NullPointerException from
		// toLowerCase.
		return (value.toLowerCase().startsWith("{aes}") ||
				value.toLowerCase().startsWith("{rsa}") ||
				value.toLowerCase().startsWith("{des}"));
	}

	public String decrypt(String value, Object secretKey) throws Exception {

		// Unprefixed input is treated as plaintext and returned unchanged.
		if (!isEncrypted(value)) {
			return value;
		}

		Key key = (Key)secretKey;
		// The prefix length comes from the key's algorithm, e.g. an AES key gives "{AES}", so five
		// characters are stripped before the hex is turned back into bytes.
		String prefix = "{" + key.getAlgorithm().toUpperCase() + "}";

		byte[] encrypted = toHex(value.substring(prefix.length()));

		// Decrypted bytes become a String with the platform default charset, matching getBytes in
		// encrypt.
		return new String(decrypt(encrypted, secretKey));
	}

	
	public byte[] decrypt(byte[] value, Object secretKey) throws Exception {

		Key key = (Key)secretKey;
		// The identifier comes from the key itself, so a 192-bit AES key decrypts with aes192_ECB
		// whatever prefix the data carried.
		AlgorithmIdentifier algorithmId = decodeAlgorithm(key.getAlgorithm(), key.getBitLength());
		
		Cipher cipher;
		
		if (secretKey instanceof SymmetricKey) {

			// Symmetric keys use PKCS5 padding, the same setup as the symmetric branch of encrypt;
			// the two must stay in step for round trips to work.
			cipher =
				      Cipher.getInstance(algorithmId, (SymmetricKey)key, Padding.PKCS5);
			return cipher.decrypt(value, true);
		
		} else {

			cipher =
				      Cipher.getInstance(algorithmId, key);
			// For asymmetric keys the cipher is created and then initialized again with the same
			// identifier and key before use.
			cipher.initialize(algorithmId, key);
			return cipher.decrypt(value);
		}
	}
	
	public String encrypt(String value, Object secretKey) throws Exception {

		// Already prefixed values are returned unchanged, so calling encrypt twice does not wrap a
		// value twice.
		if (isEncrypted(value)) {
			return value;
		}

		byte[] encrypted = encrypt(value.getBytes(), secretKey);

		// Output is the key's uppercase algorithm in braces followed by uppercase hex, e.g. an AES
		// key and ciphertext bytes 0x0A 0xFF give "{AES}0AFF".
		String prefix = "{" + ((Key)secretKey).getAlgorithm().toUpperCase() + "}";

		return prefix.toUpperCase() + fromHex(encrypted);
	}

	public byte[] encrypt(byte[] value, Object secretKey) throws Exception {

		Key key = (Key)secretKey;
		// As in decrypt, the key's algorithm and bit length choose the identifier, so an AES key
		// of a length other than 128, 192 or 256 throws here.
		AlgorithmIdentifier algorithmId = decodeAlgorithm(key.getAlgorithm(), key.getBitLength());
		
		Cipher cipher;
		
		if (secretKey instanceof SymmetricKey) {
			cipher =
				      Cipher.getInstance(algorithmId, (SymmetricKey)key, Padding.PKCS5);
			return cipher.encrypt(value, true);
		} else {
			cipher =
				      Cipher.getInstance(algorithmId, key);
			cipher.initialize(algorithmId, key);
			return cipher.encrypt(value);
		}
	}

	public boolean isKey(Object key) {
		return (key != null && key instanceof Key);
	}
	public boolean isKeyPair(Object keypair) {
		return (keypair != null && keypair instanceof KeyPair);
	}
	public boolean isSymmetricKey(Object key) {
		return (key != null && key instanceof SymmetricKey);
	}
	public boolean isPublicKey(Object key) {
		return (key != null && key instanceof PublicKey);
	}
	public boolean isPrivateKey(Object key) {
		return (key != null && key instanceof PrivateKey);
	}
	/**
	 * Get the name of the algorithm
	 * @param key Key pair, public, private or symmetric key object
	 * @return String
	 */
	public String getAlgorithm(Object key) {
		// Returns an empty string for null or for anything that is not a Key.
		return isKey(key) ? 
				((Key) key).getAlgorithm():"";
	}

	/**
	 * Returns null for anything other than a KeyPair or SymmetricKey; a symmetric key fills both
	 * the public and private slots.
	 */
	public SecurityKeys createKeysFromObject(Object obj) {

		SecurityKeys securityKeys = null;
		if (isKeyPair(obj)) {
			KeyPair kp = (KeyPair) obj;
			securityKeys = new SecurityKeys( getAlgorithm(obj),
					kp.getPublic(),
					kp.getPrivate());
		} else if (isSymmetricKey(obj)) {
			securityKeys = new SecurityKeys(getAlgorithm(obj), 
					obj,
					obj);
		}
		return securityKeys;
	}

	/**
	 * Compute a message digest for this string and return as a hex string.
	 * 
	 * @param algorithm
	 *            MD2, SHA1 etc.
	 * @param value
	 * @return hex string of digest of value
	 */
	public String messageDigest(String algorithm, String value)
	throws Exception {

		// The string is hashed through its platform-default bytes, and the digest is returned as
		// uppercase hex.
		return fromHex(messageDigest(algorithm, value.getBytes()));
	}
	
	public byte[] messageDigest(String algorithm, byte[] data) throws Exception {

		MessageDigest digest =
			MessageDigest.getInstance(decodeAlgorithm(algorithm,0));

		digest.update(data);
		digest.computeCurrent();
		return digest.getDigestBits();
	}
	
	/**
	 * Feeds String and byte[] elements into one digest in list order and skips any other element
	 * type, so an empty list yields the digest of no input.
	 */
	public byte[] messageDigest(String algorithm, ArrayList<?> inputData) throws Exception {

		MessageDigest digest =
			MessageDigest.getInstance(decodeAlgorithm(algorithm,0));

		byte[] intermediate = null;
		for (Object obj : inputData) {
			if (obj instanceof String) {
				intermediate = ((String)obj).getBytes();
			} else if (obj instanceof byte[]){
				intermediate = (byte[])obj;
			} else {
				continue;
			}
			digest.update(intermediate);
		}
		digest.computeCurrent();
		return digest.getDigestBits();
	}
	/**
	 * Convert byte array to hex string format
	 * @param buf byte array
	 * @return string in hex format
	 */
	public String fromHex(byte[] buf) {

		// Emits two uppercase hex characters per byte. Masking with 0xff turns negative bytes into
		// 0-255, and values below 0x10 get a leading zero, e.g. bytes 0x0A, 0xFF give "0AFF".
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		for (int i = 0; i < buf.length; i++) {
			if ((buf[i] & 0xff) < 0x10)
				strbuf.append("0");
			strbuf.append(Long.toString(buf[i] & 0xff, 16));
		}

		return strbuf.toString().toUpperCase();
	}
	/**
	 * Convert a hex string to a byte array
	 * 
	 * @param instr
	 * 			String in hex format
	 * @return byte array
	 */
	public byte[] toHex(String instr) {

		// Parses pairs of hex characters into bytes, in either case; odd-length input is padded
		// with a trailing zero digit, e.g. "ABC" becomes "ABC0" and yields 0xAB, 0xC0.
		String hextab = "0123456789ABCDEF";
		// ensure str is always even number of bytes
		String str = instr;
		if (str.length() % 2 > 0) {
			str = str + "0";
		}
		// so we just have to deal with upper case.
		StringBuffer strbuf = new StringBuffer(str.toUpperCase());

		byte[] hexbytes = new byte[str.length() / 2];

		for (int i = 0; i < str.length(); i += 2) {
			int hexbyte = 0;
			hexbyte = (hextab.indexOf(strbuf.charAt(i) & 0xff)) << 4;
			hexbyte |= (hextab.indexOf(strbuf.charAt(i + 1) & 0xff));
			// i >> 1 maps the character pair at offset i to byte index i/2.
			hexbytes[i >> 1] = (byte) hexbyte;
		}

		return hexbytes;
	}
}
