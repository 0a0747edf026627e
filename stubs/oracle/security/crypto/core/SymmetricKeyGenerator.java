/*
 * Stand-in for the crypto library's secret key generator (the library is not here): random key
 * bytes of the algorithm's key size.
 */
package oracle.security.crypto.core;

import java.security.SecureRandom;

public class SymmetricKeyGenerator {

	private final AlgorithmIdentifier algorithm;

	private SymmetricKeyGenerator(AlgorithmIdentifier algorithm) {
		this.algorithm = algorithm;
	}

	public static SymmetricKeyGenerator getInstance(AlgorithmIdentifier algorithm) {
		return new SymmetricKeyGenerator(algorithm);
	}

	public SymmetricKey generateKey() {
		byte[] bytes = new byte[algorithm.keySize / 8];
		new SecureRandom().nextBytes(bytes);
		return new SymmetricKey(algorithm.algorithm, bytes);
	}
}
