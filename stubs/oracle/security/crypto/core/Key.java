/*
 * Stand-in for the crypto library's key type (the library is not here).
 */
package oracle.security.crypto.core;

public interface Key {

	String getAlgorithm();

	int getBitLength();

	byte[] getEncoded();
}
