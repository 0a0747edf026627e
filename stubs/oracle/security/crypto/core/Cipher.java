/*
 * Stand-in for the crypto library's cipher (the library is not here), over the JDK's JCE: an AES
 * key with aes128_ECB gives "AES/ECB/PKCS5Padding", the same bytes as JCE's plain "AES", so values
 * encrypted here and by the JCE crypto classes read each other.
 */
package oracle.security.crypto.core;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

public class Cipher {

	private final javax.crypto.Cipher cipher;

	private java.security.Key key;

	private int mode;

	private Cipher(String transformation, Key key) throws GeneralSecurityException {
		cipher = javax.crypto.Cipher.getInstance(transformation);
		this.key = jdkKey(key);
	}

	public static Cipher getInstance(AlgorithmIdentifier algorithm, SymmetricKey key) throws GeneralSecurityException {
		return new Cipher(algorithm.transformation, key);
	}

	public static Cipher getInstance(AlgorithmIdentifier algorithm, SymmetricKey key, Padding padding)
			throws GeneralSecurityException {
		String t = algorithm.transformation;
		return new Cipher(t.substring(0, t.lastIndexOf('/') + 1) + padding.name, key);
	}

	public static Cipher getInstance(AlgorithmIdentifier algorithm, Key key) throws GeneralSecurityException {
		return new Cipher(algorithm.transformation, key);
	}

	public static Cipher getInstance(Key key) throws GeneralSecurityException {
		return new Cipher(key.getAlgorithm(), key);
	}

	public void initialize(AlgorithmIdentifier algorithm, Key key) {
		this.key = jdkKey(key);
		mode = 0;
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		return encrypt(data, true);
	}

	public byte[] encrypt(byte[] data, boolean last) throws GeneralSecurityException {
		return run(javax.crypto.Cipher.ENCRYPT_MODE, data, last);
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return decrypt(data, true);
	}

	public byte[] decrypt(byte[] data, boolean last) throws GeneralSecurityException {
		return run(javax.crypto.Cipher.DECRYPT_MODE, data, last);
	}

	private byte[] run(int newMode, byte[] data, boolean last) throws GeneralSecurityException {
		if (mode != newMode) {
			cipher.init(newMode, key);
			mode = newMode;
		}
		return last ? cipher.doFinal(data) : cipher.update(data);
	}

	private static java.security.Key jdkKey(Key key) {
		return key instanceof SymmetricKey ? new SecretKeySpec(((SymmetricKey) key).getBytes(), key.getAlgorithm())
				: ((JdkKey) key).key;
	}
}
