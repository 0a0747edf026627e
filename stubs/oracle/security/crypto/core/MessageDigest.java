/*
 * Stand-in for the crypto library's message digest (the library is not here), over the JDK's.
 */
package oracle.security.crypto.core;

import java.security.NoSuchAlgorithmException;

public class MessageDigest {

	private final java.security.MessageDigest digest;

	private byte[] digestBits;

	private MessageDigest(java.security.MessageDigest digest) {
		this.digest = digest;
	}

	public static MessageDigest getInstance(AlgorithmIdentifier algorithm) throws NoSuchAlgorithmException {
		return new MessageDigest(java.security.MessageDigest.getInstance(algorithm.algorithm));
	}

	public void update(byte[] data) {
		digest.update(data);
	}

	public void computeCurrent() {
		digestBits = digest.digest();
	}

	public byte[] getDigestBits() {
		return digestBits;
	}
}
