/*
 * Packs a string map into one encrypted token and unpacks it again. encode joins entries as
 * key=value separated by tabs, URL-encodes the result as UTF-8 and encrypts it with the general
 * key set's private key. decode decrypts with the public key, URL-decodes and splits the text back
 * into pairs. Both depend on SecurityBasis being initialized with a crypto provider and general
 * keys.
 */
package com.ralbevex.security.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility to encode and decode parameters into a URL compatible string
 */
public class EncodedParameterMap {
	private static Log log = LogFactory.getLog("oracle.wcsites.security.EncodedParameterMap");

	/**
	 * Any failure in the crypto steps is only logged, after which the method throws an
	 * UnsupportedEncodingException without a message. Entry order follows the map's iteration.
	 * Keys must not contain '=' and neither keys nor values may contain a tab, or decode will
	 * split them differently.
	 */
	public static String encode(Map<String, String> parameters) throws UnsupportedEncodingException {
		String encoded = "";
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			String kvPair = entry.getKey() + "=" + entry.getValue();
			if (encoded.length() > 0) {
				encoded += "\t";
			}
			encoded += kvPair;
		}
		String urlEncoded = URLEncoder.encode(encoded, "UTF-8");

		try {
			SecurityBasis securityBasis = SecurityBasis.getInstance();
			if (securityBasis == null) { throw new RuntimeException(
				"SecurityBasis is not initialized and instance is null."); }

			SecurityCrypto securityCrypto = securityBasis.getSecurityCrypto();
			if (securityCrypto == null) { throw new RuntimeException("SecurityCrypto package is missing."); }

			SecurityKeys securityKeys = securityBasis.getGeneralSecurityKeys();
			if (securityKeys == null) { throw new RuntimeException("Security keyset is missing."); }

			return securityCrypto.encrypt(urlEncoded, securityKeys.getPrivateKey());
		} catch (Exception ex) {
			log.error("encode failure: " + ex);
		}

		throw new UnsupportedEncodingException();
	}

	public static Map<String, String> decode(String in) throws UnsupportedEncodingException {
		HashMap<String, String> decoded = new HashMap<String, String>();

		String decrypted = null;
		try {
			SecurityBasis securityBasis = SecurityBasis.getInstance();
			if (securityBasis == null) { throw new RuntimeException(
				"SecurityBasis is not initialized and instance is null."); }

			SecurityCrypto securityCrypto = securityBasis.getSecurityCrypto();
			if (securityCrypto == null) { throw new RuntimeException("SecurityCrypto package is missing."); }

			SecurityKeys securityKeys = securityBasis.getGeneralSecurityKeys();
			if (securityKeys == null) { throw new RuntimeException("Security keyset is missing."); }

			decrypted = securityCrypto.decrypt(in, securityKeys.getPublicKey());
		} catch (Exception ex) {
			log.error("decode failure: " + ex);

			throw new UnsupportedEncodingException();
		}

		String parameterString = URLDecoder.decode(decrypted, "UTF-8");
		// Each piece splits at its first '=', so a value may hold '='; for example a=1, tab, b=x=y
		// gives a mapped to 1 and b mapped to x=y, while pieces without '=' or starting with it
		// are dropped.
		String[] parameterPairs = parameterString.split("\t");
		for (String parameterPair : parameterPairs) {
			int index = parameterPair.indexOf("=");
			if (index > 0) {
				String key = parameterPair.substring(0, index);
				String val = parameterPair.substring(index + 1);
				decoded.put(key, val);
			}
		}
		return decoded;
	}
}
