/*
 * Stand-in for the crypto library's SHA-1 random bits source (the library is not here): the JDK's
 * SHA1PRNG, which a seed given before first use fully determines.
 */
package oracle.security.crypto.core;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SHA1RandomBitsSource extends RandomBitsSource {

	public SHA1RandomBitsSource() throws NoSuchAlgorithmException {
		super(SecureRandom.getInstance("SHA1PRNG"));
	}
}
