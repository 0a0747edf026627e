/*
 * Stand-in for the crypto library's secret key (the library is not here): the raw key bytes and
 * the JCE key algorithm ("AES", "DES", ...). It is serializable, as it is kept in the credential
 * store.
 */
package oracle.security.crypto.core;

import java.io.Serializable;

public class SymmetricKey implements Key, Serializable {

	private static final long serialVersionUID = 1L;

	private final String algorithm;

	private byte[] bytes;

	SymmetricKey(String algorithm, byte[] bytes) {
		this.algorithm = algorithm;
		this.bytes = bytes;
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public int getBitLength() {
		return bytes.length * 8;
	}

	@Override
	public byte[] getEncoded() {
		return bytes.clone();
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes.clone();
	}
}
