/*
 * Stand-in for the crypto library's key pair generator (the library is not here), over the JDK's.
 */
package oracle.security.crypto.core;

import java.security.NoSuchAlgorithmException;

public class KeyPairGenerator {

	private final java.security.KeyPairGenerator generator;

	protected KeyPairGenerator(AlgorithmIdentifier algorithm) throws NoSuchAlgorithmException {
		generator = java.security.KeyPairGenerator.getInstance(algorithm.algorithm);
	}

	public static KeyPairGenerator getInstance(AlgorithmIdentifier algorithm) throws NoSuchAlgorithmException {
		return new KeyPairGenerator(algorithm);
	}

	public void initialize(int bits, RandomBitsSource randomBits) {
		generator.initialize(bits, randomBits.random);
	}

	public KeyPair generateKeyPair() {
		return new KeyPair(generator.generateKeyPair());
	}
}
