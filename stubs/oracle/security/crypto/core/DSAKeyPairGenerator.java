/*
 * Stand-in for the crypto library's DSA key pair generator (the library is not here).
 */
package oracle.security.crypto.core;

import java.security.NoSuchAlgorithmException;

public class DSAKeyPairGenerator extends KeyPairGenerator {

	public DSAKeyPairGenerator() throws NoSuchAlgorithmException {
		super(AlgID.dsa);
	}
}
