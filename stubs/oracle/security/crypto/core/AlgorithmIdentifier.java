/*
 * Stand-in for the crypto library's algorithm identifier (the library is not here): the JCE names
 * of an algorithm (key algorithm or digest, cipher transformation) and its key size in bits.
 */
package oracle.security.crypto.core;

public class AlgorithmIdentifier {

	final String algorithm;

	final String transformation;

	final int keySize;

	AlgorithmIdentifier(String algorithm, String transformation, int keySize) {
		this.algorithm = algorithm;
		this.transformation = transformation;
		this.keySize = keySize;
	}
}
