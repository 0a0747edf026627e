package com.ralbevex.security.common;

import java.util.ArrayList;

/**
 * Interface for common security cryptographic functions, the implementing class
 * handles the details so that different encryption implementations or
 * alternative encryption schemes can be supported.
 */
public interface SecurityCrypto
{

	/**
	 * Create a new encryption key of the given algorithm and length.
	 * 
	 * @param algorithm algorithm of the key
	 * @param keylength length of the key
	 * @return encryption key
	 * @throws Exception cryptography error
	 */
	public SecurityKeys generateSecretKey(String algorithm, int keylength)
			throws Exception;

	/**
	 * Return generated keys of the given algorithm.
	 * 
	 * @param algorithm algorithm of the keys
	 * @return generated keys
	 * @throws Exception cryptography error
	 */
	public SecurityKeys generateSecretKey(String algorithm) throws Exception;

	/**
	 * Create an encryption key of the given algorithm derived from a seed.
	 * 
	 * @param algorithm algorithm of the key
	 * @param seed seed bytes
	 * @return encryption key
	 * @throws Exception cryptography error
	 */
	public SecurityKeys generateSecretKey(String algorithm, byte[] seed)
			throws Exception;

	/**
	 * Return true if the given string appears to be an encrypted string
	 * 
	 * @param value
	 *            string to check for encryption
	 * @return true is checks out
	 */
	public boolean isEncrypted(String value);

	/**
	 * Return the decrypted original string from the encrypted value
	 * 
	 * @param value value to decrypt
	 * @param securityKey security key
	 */
	public String decrypt(String value, Object securityKey) throws Exception;

	/**
	 * Decrypt the value and return the original byte[] value.
	 * 
	 * @param value value to decrypt
	 * @param securityKey security key
	 * @return byte[] decrypted clear text
	 */
	public byte[] decrypt(byte[] value, Object securityKey) throws Exception;

	/**
	 * Return an encrypted string from the input value
	 * 
	 * @param value clear text value
	 * @param securityKey security key
	 * @return encrypted string encoded
	 */
	public String encrypt(String value, Object securityKey) throws Exception;

	/**
	 * Return an encrypted string from the input value
	 * 
	 * @param value clear text value
	 * @param securityKey security key
	 * @return byte[] encypted clear text
	 */
	public byte[] encrypt(byte[] value, Object securityKey) throws Exception;

	/**
	 * Return true of the object is recognized a key
	 * 
	 * @param key key to check
	 * @return true of the key is recognized
	 */
	public boolean isKey(Object key);

	/**
	 * Return true if the provided key is a key pair.
	 * 
	 * @param key key pair
	 * @return true of the key is recognized as a key pair
	 */
	public boolean isKeyPair(Object key);

	/**
	 * Return true if the key is symmetric.
	 * 
	 * @param key key to check for symmetric
	 * @return true if the key is symmetric key
	 */
	public boolean isSymmetricKey(Object key);

	/**
	 * Returns true if the key is a public key
	 * 
	 * @param key key to check for public key
	 * @return true if the key is public key
	 */
	public boolean isPublicKey(Object key);

	/**
	 * Return true if the key is a private key.
	 * 
	 * @param key key to check for private key
	 * @return true if the key is a private key
	 */
	public boolean isPrivateKey(Object key);

	/**
	 * Return the type of algorithm typically "AES" or "RSA"
	 * 
	 * @param key key to check for its algorithm
	 * @return string algorithm name
	 */
	public String getAlgorithm(Object key);

	/**
	 * Given a key object, create a {@link SecurityKeys} from the keys.
	 */
	public SecurityKeys createKeysFromObject(Object key);

	/**
	 * Return the encoded string representation of the input value
	 * 
	 * @param type	the algorithm type
	 * @param value	value to hash
	 * @return hash value
	 * @throws Exception security error
	 */
	public String messageDigest(String type, String value) throws Exception;

	/**
	 * Return the encoded string representation of the input value
	 * 
	 * @param type	the algorithm type
	 * @param value	value to hash
	 * @return hash value
	 * @throws Exception security error
	 */
	public byte[] messageDigest(String type, byte[] value) throws Exception;

	/**
	 * Return the encoded string representation of the input value
	 * 
	 * @param type	the algorithm type
	 * @param values value list of values to hash
	 * @return hash value
	 * @throws Exception security error
	 */
	public byte[] messageDigest(String type, ArrayList<?> values)
			throws Exception;

	/**
	 * Return a hex string representation of the binary input
	 * 
	 * @param value byte representation of string
	 * @return hex string encoded
	 */
	public String fromHex(byte[] value);

	/**
	 * Return a byte[] representation of the value from its string form.
	 * 
	 * @param value hex string to convert to byte[]
	 * @return byte[] representation
	 */
	public byte[] toHex(String value);

}
