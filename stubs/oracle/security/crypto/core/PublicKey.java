/*
 * Stand-in for the crypto library's public key (the library is not here); its encoding is the
 * JDK's X.509 one.
 */
package oracle.security.crypto.core;

public class PublicKey extends JdkKey {

	private static final long serialVersionUID = 1L;

	PublicKey(java.security.PublicKey key) {
		super(key);
	}
}
