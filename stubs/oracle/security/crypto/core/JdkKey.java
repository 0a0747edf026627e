/*
 * Part of the crypto library's stand-in (the library is not here): a key of a key pair, holding
 * the JDK key it wraps.
 */
package oracle.security.crypto.core;

import java.io.Serializable;
import java.security.interfaces.RSAKey;

class JdkKey implements Key, Serializable {

	private static final long serialVersionUID = 1L;

	final java.security.Key key;

	JdkKey(java.security.Key key) {
		this.key = key;
	}

	@Override
	public String getAlgorithm() {
		return key.getAlgorithm();
	}

	@Override
	public int getBitLength() {
		return key instanceof RSAKey ? ((RSAKey) key).getModulus().bitLength() : getEncoded().length * 8;
	}

	@Override
	public byte[] getEncoded() {
		return key.getEncoded();
	}
}
