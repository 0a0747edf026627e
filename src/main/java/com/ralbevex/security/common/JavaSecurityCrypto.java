package com.ralbevex.security.common;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * Implements SecurityCrypto using the JCE API.
 *
 */
public class JavaSecurityCrypto implements SecurityCrypto
{


	//////////////////////////////////////////////
	//
	//    Key Generation API
	//
	//////////////////////////////////////////////


   /**
    * generate a secret key
    * @param algorithm  DES, AES, DSA, RSA
    * @param keysize  256 for AES, for example
    * @return SecurityKeys
    * @throws exception
    *
    */
    @Override
    public SecurityKeys generateSecretKey(String algorithm, int keysize) throws Exception {
       if (algorithm.equalsIgnoreCase("RSA") || algorithm.equalsIgnoreCase("DSA")) {
           KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
           kpg.initialize(keysize);
           KeyPair keyPair = kpg.generateKeyPair();
           PublicKey publicKey = keyPair.getPublic();
           PrivateKey privateKey = keyPair.getPrivate();
           return new SecurityKeys(algorithm,publicKey,privateKey);
       } else {
           KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm);
           keyGenerator.init(keysize);
           SecretKey secretKey = keyGenerator.generateKey();
           byte[] rawKey = secretKey.getEncoded();
           Key privateKey = new SecretKeySpec(rawKey,algorithm);
           return new SecurityKeys(algorithm,privateKey,privateKey);
       }
    }

   /**
    * generate a secret key
    * @param algorithm  DES, AES, DSA, RSA
    * @param key an array of bytes
    * @return SecurityKeys
    * @throws exception
    *
    */
    @Override
    public SecurityKeys generateSecretKey(String algorithm, byte[] key) throws Exception {
       if (algorithm.equalsIgnoreCase("RSA") || algorithm.equalsIgnoreCase("DSA")) {
           KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
           KeyPair keyPair = kpg.generateKeyPair();
           PublicKey publicKey = keyPair.getPublic();
           PrivateKey privateKey = keyPair.getPrivate();
           return new SecurityKeys(algorithm,publicKey,privateKey);
       } else {

           Key privateKey = new SecretKeySpec(key,algorithm);
           return new SecurityKeys(algorithm,privateKey,privateKey);
       }

    }



    /**
     * generate a secret key based on an algorithm, using 16 random bytes
     * as key material for symmetric algorithms
     *
     * @param algorithm DES, AES, DSA, RSA
     * @return SecurityKeys
     * @throws exception
     *
     */
    @Override
    public SecurityKeys generateSecretKey(String algorithm) throws Exception {
         return generateSecretKey(algorithm, getDefaultKey());
    }

    /**
     * Generates an array of random bytes for use in a key
     * @return byte array for key
     */
    private byte[] getDefaultKey() {
        byte[] b = new byte[16];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(b);
        return b;
    }






	//////////////////////////////////////////////
	//
	//    Encrypt/Decrypt API
	//
	//////////////////////////////////////////////

	/**
	 *  True if the string starts with {AES}, {RSA} or {DES}, ignoring case
	 */
	@Override
	public boolean isEncrypted(String value) {

	   return
	       value.toLowerCase().startsWith("{aes}") ||
	       value.toLowerCase().startsWith("{rsa}") ||
	       value.toLowerCase().startsWith("{des}") ;
	}


	/**
	 * This will look for the start value in parenthesis and
	 * then deal with the value.
	 * In this case, it starts with AES, DES, RSA, etc...
	 *
	 * @param value to decrypt
	 *
	 * @return String value
	 * @throws Exception
	 *
	 */
	@Override
	public String decrypt(String value, Object secretKey) throws Exception {

	    if (!isEncrypted(value)) {
	        // this value is not encrypted, return it back
	        return value;
	    }

        // skip the algorithm prefix and decode the hex rest
		String prefix = "{"+((Key)secretKey).getAlgorithm().toUpperCase()+"}";
        byte[] encrypted = toHex( value.substring(prefix.length()) );

        return new String( decrypt(encrypted, (Key)secretKey) );
	}


	/**
	 * Performs decryption of an array of bytes
	 * @param encrypted array of encrypted bytes
	 * @param secretKey  a java.security.Key
	 *
	 */
	@Override
	public byte[] decrypt(byte[] encrypted, Object secretKey) throws Exception
	{
	    Cipher cipher = Cipher.getInstance( ((Key)secretKey).getAlgorithm() );
        cipher.init(Cipher.DECRYPT_MODE, (Key)secretKey);
        return cipher.doFinal(encrypted);
	}



	@Override
	public String encrypt(String value, Object secretKey) throws Exception
	{
	    if (isEncrypted(value)) {
	        return value;
	    }

	    byte[] encrypted = encrypt( value.getBytes(), (Key)secretKey );

		String prefix = "{"+((Key)secretKey).getAlgorithm().toUpperCase()+"}";
        return prefix.toUpperCase() + fromHex( encrypted);
	}

	@Override
	public byte[] encrypt(byte[] value, Object secretKey) throws Exception {

	    Cipher cipher = Cipher.getInstance( ((Key)secretKey).getAlgorithm() );
        cipher.init(Cipher.ENCRYPT_MODE, (Key)secretKey);
        return cipher.doFinal(value);
	}


	//////////////////////////////////////////////
	//
	//    Hash API
	//
	//////////////////////////////////////////////


	/**
	 * Convenience method returning the message digest of a string
	 * as an upper-case hex string
	 *
	 * @param algorithm SHA1, MD5, SHA-256, SHA-512, SHA-384
	 * @throws exception
	 *
	 */
	@Override
	public String messageDigest(String algorithm, String data) throws Exception {
	  return fromHex(messageDigest(algorithm, data.getBytes() ));
	}

	@Override
	public byte[] messageDigest(String algorithm, byte[] data) throws Exception {

	    MessageDigest digest = MessageDigest.getInstance(algorithm);
        return digest.digest(data);
	}

	@Override
	public byte[] messageDigest(String algorithm, ArrayList<?> data) throws Exception {

	    MessageDigest digest = MessageDigest.getInstance(algorithm);

        for (Object obj: data) {

            byte[] intermediate = null;

            if (obj instanceof String) {
                intermediate = ((String)obj).getBytes();
            } else if (obj instanceof byte[]) {
                intermediate = (byte[])obj;
            } else {
                continue;
            }
            digest.update( intermediate );
        }
        return digest.digest();

	}

	//////////////////////////////////////////////
	//
	//    Conversion API
	//
	//////////////////////////////////////////////

	@Override
	public String fromHex(byte[] buf)
	{
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		for (int i=0; i<buf.length; i++) {
			if ((buf[i] & 0xff) < 0x10) {
                strbuf.append("0");
			}
			strbuf.append(Long.toString(buf[i] & 0xff, 16));
		}
		return strbuf.toString().toUpperCase();
	}

	@Override
	public byte[] toHex(String instr)
	{
		String hextab = "0123456789ABCDEF";
		String str = instr;

		if (str.length() % 2 > 0) {
            str = str + "0";
		}

		StringBuffer strbuf = new StringBuffer( str.toUpperCase() );
		byte[] hexbytes = new byte[str.length()/2];
		for (int i=0; i < str.length(); i+=2) {
			int hexbyte = 0;
			hexbyte = hextab.indexOf( strbuf.charAt(i) & 0xff ) << 4;
			hexbyte |= hextab.indexOf( strbuf.charAt(i+1) & 0xff );
			hexbytes[i >> 1] = (byte)hexbyte;
		}
		return hexbytes;
	}


	//////////////////////////////////////////////
	//
	//    Key Reflection API
	//
	//////////////////////////////////////////////


	/**
	 * Checks if the object is a java.security.Key
	 *
	 * @param key
	 * @return true if it is a Key
	 *
	 */
	@Override
	public boolean isKey(Object key) {
	    return (key != null && key instanceof Key );
	}


	/**
	 * This is a common call to see if a key pair is in
	 * the object.  You'd call this before you call "createKeysFromObject"
	 *
	 * @param keypair
	 *
	 * @return true if it is a keypair (private & public)
	 *
	 */
	@Override
	public boolean isKeyPair(Object keypair) {
	    return (keypair != null && keypair instanceof KeyPair ) ;
	}


	/**
	 * This is a common call to see if a symmetric key
	 * is in the object. In this case, it would be a java.security.Key
	 * only.
	 *
	 *
	 * @param key
	 * @return true if it is a Key
	 *
	 */
	@Override
	public boolean isSymmetricKey(Object key) {
	    return (key != null && key instanceof Key );
	}

	/**
	 * This is a common call to see if a public key
	 * is in the object. In this case, it would be a java.security.PublicKey
	 *
	 * @param key
	 * @return true if it is a PublicKey
	 *
	 */
	@Override
	public boolean isPublicKey(Object key) {
	    return (key != null && key instanceof PublicKey );
	}


	/**
     * This is a common call to see if a private key
     * is in the object. In this case, it would be a java.security.PrivateKey
     *
     *
     * @param key
     * @return true if it is a PrivateKey
     *
     */
    @Override
    public boolean isPrivateKey(Object key) {
        return (key != null && key instanceof PrivateKey );
    }
	/**
	 * Supplies the algorithm being used
	 *
	 * @param key
	 * @return String name of algorithm
	 */
	@Override
	public String getAlgorithm(Object key) {
       return isKey(key)?((Key)key).getAlgorithm() : "";
	}


	/**
	 * This will look in the object to create the keys
	 * Assumes you call isSymmetricKey and isKeyPair first
	 *
	 * @param obj holding a key
	 *
	 * @return SecurityKeys
	 *
	 */
    @Override
    public SecurityKeys createKeysFromObject(Object obj) {
       SecurityKeys securityKeys = null;
	   if (isKeyPair(obj)) {
	       KeyPair kp  = (KeyPair)obj;
	       securityKeys = new SecurityKeys(getAlgorithm(kp.getPublic()),kp.getPublic(),kp.getPrivate());
	   } else if (isSymmetricKey(obj)) {
           securityKeys = new SecurityKeys(getAlgorithm(obj),obj,obj);
	   }
	  return securityKeys;
	}
}
