/*
 * Builds store keys by joining an instance prefix and a caller key with a hyphen; for example,
 * prefix "cs1" and key "admin" give "cs1-admin". The prefix is mutable, so keys built before and
 * after a setUniquePrefix call differ and reach different store entries.
 */
package oracle.fatwire.security.common;

/**
 * A class that abstracts the CS instance specific meta info
 * 
 */
public class SecurityMetaInfo {
	private static final String KEY_DELIMITER = "-";
	private String uniquePrefix = "";

	/**
	 * Information uniquely identifying an instance of a CS.
	 * 
	 * Attached to every key entry of the key store to differentiate passwords across instances.
	 * @return String
	 */
	public String getUniquePrefix() {
		return uniquePrefix;
	}

	public void setUniquePrefix(final String uniquePrefix) {
		this.uniquePrefix = uniquePrefix;
	}
	
	/**
	 * Intended to be only used within the framework to obtain a key within the key store.
	 * 
	 * @param ksKey
	 * @return String
	 */
	public String getUniqueKey(final String ksKey) {
		return getUniquePrefix() + SecurityMetaInfo.KEY_DELIMITER + ksKey;
	}

    
}
