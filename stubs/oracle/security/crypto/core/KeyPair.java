/*
 * Stand-in for the crypto library's key pair (the library is not here), over a JDK key pair.
 */
package oracle.security.crypto.core;

import java.io.Serializable;

public class KeyPair implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PublicKey publicKey;

	private final Key privateKey;

	KeyPair(java.security.KeyPair keyPair) {
		publicKey = new PublicKey(keyPair.getPublic());
		privateKey = new JdkKey(keyPair.getPrivate());
	}

	public PublicKey getPublic() {
		return publicKey;
	}

	public Key getPrivate() {
		return privateKey;
	}
}
