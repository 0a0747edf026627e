/*
 * One keyset: the public and private key objects of an algorithm, as the crypto handlers make
 * them. For a symmetric key both slots hold the same key; for RSA or DSA they hold the pair.
 */
package com.ralbevex.security.common;

import java.io.Serializable;

public class SecurityKeys implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String algorithm;

	private final Object publicKey;

	private final Object privateKey;

	public SecurityKeys(String algorithm, Object publicKey, Object privateKey)
	{
		this.algorithm = algorithm;
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public Object getPublicKey()
	{
		return publicKey;
	}

	public Object getPrivateKey()
	{
		return privateKey;
	}
}
