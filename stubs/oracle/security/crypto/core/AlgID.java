/*
 * Stand-in for the crypto library's algorithm constants (the library is not here), each mapped to
 * its JCE names.
 */
package oracle.security.crypto.core;

public class AlgID {

	public static final AlgorithmIdentifier aes128_CBC = new AlgorithmIdentifier("AES", "AES/CBC/PKCS5Padding", 128);
	public static final AlgorithmIdentifier aes128_ECB = new AlgorithmIdentifier("AES", "AES/ECB/PKCS5Padding", 128);
	public static final AlgorithmIdentifier aes192_CBC = new AlgorithmIdentifier("AES", "AES/CBC/PKCS5Padding", 192);
	public static final AlgorithmIdentifier aes192_ECB = new AlgorithmIdentifier("AES", "AES/ECB/PKCS5Padding", 192);
	public static final AlgorithmIdentifier aes256_CBC = new AlgorithmIdentifier("AES", "AES/CBC/PKCS5Padding", 256);
	public static final AlgorithmIdentifier aes256_ECB = new AlgorithmIdentifier("AES", "AES/ECB/PKCS5Padding", 256);
	public static final AlgorithmIdentifier BLOWFISH = new AlgorithmIdentifier("Blowfish", "Blowfish", 128);
	public static final AlgorithmIdentifier blowfishCBC = new AlgorithmIdentifier("Blowfish", "Blowfish/CBC/PKCS5Padding", 128);
	public static final AlgorithmIdentifier blowfishECB = new AlgorithmIdentifier("Blowfish", "Blowfish/ECB/PKCS5Padding", 128);
	public static final AlgorithmIdentifier DES_EDE3_CBC = new AlgorithmIdentifier("DESede", "DESede/CBC/PKCS5Padding", 192);
	public static final AlgorithmIdentifier DES_EDE3_ECB = new AlgorithmIdentifier("DESede", "DESede/ECB/PKCS5Padding", 192);
	public static final AlgorithmIdentifier desCBC = new AlgorithmIdentifier("DES", "DES/CBC/PKCS5Padding", 64);
	public static final AlgorithmIdentifier desECB = new AlgorithmIdentifier("DES", "DES/ECB/PKCS5Padding", 64);
	public static final AlgorithmIdentifier dsa = new AlgorithmIdentifier("DSA", null, 0);
	public static final AlgorithmIdentifier dsaOld = new AlgorithmIdentifier("DSA", null, 0);
	public static final AlgorithmIdentifier dsaWithSHA = new AlgorithmIdentifier("DSA", null, 0);
	public static final AlgorithmIdentifier dsaWithSHA1 = new AlgorithmIdentifier("DSA", null, 0);
	public static final AlgorithmIdentifier dsaWithSHA1Old = new AlgorithmIdentifier("DSA", null, 0);
	public static final AlgorithmIdentifier rsaEncryption = new AlgorithmIdentifier("RSA", "RSA/ECB/PKCS1Padding", 0);
	public static final AlgorithmIdentifier rsaWithV15Encoding = new AlgorithmIdentifier("RSA", "RSA/ECB/PKCS1Padding", 0);
	public static final AlgorithmIdentifier rsaWithOAEPEncoding = new AlgorithmIdentifier("RSA", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding", 0);
	public static final AlgorithmIdentifier rsaWithOAEP_MD5_MGF1 = new AlgorithmIdentifier("RSA", "RSA/ECB/OAEPWithMD5AndMGF1Padding", 0);
	public static final AlgorithmIdentifier rsaWithOAEP_SHA256_MGF1 = new AlgorithmIdentifier("RSA", "RSA/ECB/OAEPWithSHA-256AndMGF1Padding", 0);
	public static final AlgorithmIdentifier rsaWithOAEP_SHA384_MGF1 = new AlgorithmIdentifier("RSA", "RSA/ECB/OAEPWithSHA-384AndMGF1Padding", 0);
	public static final AlgorithmIdentifier rsaWithOAEP_SHA512_MGF1 = new AlgorithmIdentifier("RSA", "RSA/ECB/OAEPWithSHA-512AndMGF1Padding", 0);
	public static final AlgorithmIdentifier sha_1 = new AlgorithmIdentifier("SHA-1", null, 0);
	public static final AlgorithmIdentifier sha_256 = new AlgorithmIdentifier("SHA-256", null, 0);
	public static final AlgorithmIdentifier sha_384 = new AlgorithmIdentifier("SHA-384", null, 0);
	public static final AlgorithmIdentifier sha_512 = new AlgorithmIdentifier("SHA-512", null, 0);
	public static final AlgorithmIdentifier md2 = new AlgorithmIdentifier("MD2", null, 0);
	public static final AlgorithmIdentifier md4 = new AlgorithmIdentifier("MD4", null, 0);
	public static final AlgorithmIdentifier md5 = new AlgorithmIdentifier("MD5", null, 0);
}
