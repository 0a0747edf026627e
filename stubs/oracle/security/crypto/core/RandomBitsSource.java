/*
 * Stand-in for the crypto library's source of random bits (the library is not here), over a JDK
 * SecureRandom.
 */
package oracle.security.crypto.core;

import java.security.SecureRandom;

public abstract class RandomBitsSource {

	final SecureRandom random;

	protected RandomBitsSource(SecureRandom random) {
		this.random = random;
	}

	public void seed(byte[] seed) {
		random.setSeed(seed);
	}
}
