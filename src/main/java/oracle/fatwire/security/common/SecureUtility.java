/*
 * Singleton gateway to the credential store obtained from SecurityBasis, storing per-user maps
 * with username, password, description and expirytime entries. Every read, write and delete goes
 * through getUniqueKey, so a caller's userKey gets the instance prefix before it reaches the
 * store. saveCredentials overwrites an entry by deleting and then setting it, while addCredentials
 * refuses an existing entry. Both return false when the username is null or empty, the password
 * check fails, or the store reports a CredentialStoreException.
 */
package oracle.fatwire.security.common;

import com.ralbevex.security.common.CredentialStorage;
import com.ralbevex.security.common.CredentialStoreException;
import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import oracle.fatwire.security.exception.KeyAlreadyExistsException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A utility that provides a central place to read, save and add credentials in the CredentialStorage.
 * 
 */
public enum SecureUtility {
	
	/**
	 * The single constant is built when the enum class initializes, so SecurityBasis.getInstance()
	 * must already work by then; the storage and crypto objects are taken from it once and kept.
	 */
	INSTANCE(SecurityBasis.getInstance());
	
	private static final Log LOGGER = LogFactory.getLog("oracle.wcsites.security.context");
	private static final Calendar DEFAULT_EXPIRY_TIME = Calendar.getInstance();

    static {
        // Computed once at class initialization from the current time, so a class loaded in year N
        // gives every default-expiry credential an expiry in year N plus 999, and all calls share
        // the one Calendar.
        DEFAULT_EXPIRY_TIME.add(Calendar.YEAR, 999);
    }
    
    private final SecurityBasis securityBasis;
	private final CredentialStorage credentialStorage;
	private final SecurityCrypto securityCrypto;
	
	SecureUtility(final SecurityBasis securityBasis) {
		this.securityBasis = securityBasis;
		this.credentialStorage = this.securityBasis.getCredentialStorage();
		this.securityCrypto = this.securityBasis.getSecurityCrypto();
	}
	
	/**
	 * Lookup the password for the specified username from the credential store.
	 * If the username is null, empty or corresponding password not found in the store then returns array of no chars.
	 * 
	 * Cautious : The password returned should only be used for authentication and should not be stored in any manner.
	 * 
	 * @param userName
	 * 		Name of the user whose credentials needs to be retrieved
	 * @return char[]
	 * 		Password characters for the specific user.
	 */
	public char[] getPasswordOfUserKey(final String userName) {
		// Never returns null: a missing map, a missing password entry or a failed lookup all give
		// a zero-length array.
		final Map values = getPasswordInfoOfUserKey(userName);
		if (null != values && null != values.get("password")) {
			return (char[])values.get("password");
		}
		else {
			LOGGER.debug("Password not present for user: " + userName + ". Returning empty password.");
			return new char[0];
		}
	}
	
	/**
	 * Lookup the password for the specified username from the credential store.
	 * If the username is null, empty or corresponding password not found in the store then returns null value
	 * 
	 * Cautious : The password returned should only be used for authentication and should not be stored in any manner.
	 * 
	 * @param userKey
	 * 		Key of the user whose credentials needs to be retrieved
	 * @return Map
	 * 		All the password related info for the specific user and should only be used for authentication purpose.
	 */
	public Map getPasswordInfoOfUserKey(final String userKey) {
		// Null and empty keys are turned away without touching the store, and a store error is
		// logged and also ends in null, so callers cannot tell an absent entry from a failure.
		if (null == userKey || "".equalsIgnoreCase(userKey)) {
			LOGGER.debug("[SU.getPasswordInfoUser] Empty or null username.");
		}
		else {
			try {
				return getCredential(userKey);
			}
			catch (CredentialStoreException e) {
	            LOGGER.error("Credentials could not be retrieved for user: " + userKey, e);
			}
		}
		return null;
	}
	
	/**
	 * Save the passed credential info to the key store.
	 * Nothing is saved if the username is null, empty or the specified password is not a valid one.
	 * 
	 * @param userName
	 * 		Name of the user whose credentials needs to be saved
	 * @param password
	 * 		Password of the specific user as plain text.
	 */
	public boolean saveCredentials(final String userKey, final String userName, final char[] password) {
		// Uses an empty description and the shared default expiry.
		return saveCredentials(userKey, userName, password, "", DEFAULT_EXPIRY_TIME);
	}
	
	private boolean isValidPwd(final String userKey,final char[] pwd) {
		// The stored password is looked up on every call, before the submitted one is examined; a
		// non-empty submitted password such as {'a','b'} passes through the first clause.
		final char[] inKSPwd = INSTANCE.getPasswordOfUserKey(userKey);
		return (null != pwd && !"".equalsIgnoreCase(String.valueOf(pwd))) || (null == inKSPwd && !"".equalsIgnoreCase(String.valueOf(inKSPwd)));
	}
	
	/**
	 * Save the passed credential info to the key store, replacing an existing entry.
	 * Nothing is saved if the username is null, empty or the specified password is not a valid one.
	 * 
	 * @param userName
	 * 		Name of the user whose credentials needs to be saved
	 * @param password
	 * 		Password of the specific user as plain text.
	 * @param description
     *      Description of the password entry
	 */
	public boolean saveCredentials(final String userKey, final String userName, final char[] password, final String description, final Calendar expiryTime) {
		// Only userName is checked for null or empty; userKey goes to the store as given.
		if (null == userName || "".equalsIgnoreCase(userName)) {
			LOGGER.debug("[SU.saveCredentials] Empty or null username.");
		}
		else if (!isValidPwd(userKey, password)) {
			LOGGER.debug("[SU.saveCredentials] Invalid pwd so not saving it.");
		}
		else {
			final Map<String, Object> values = new HashMap<String, Object>();
	        values.put("username", userName);
	        values.put("password", password);
	        values.put("description", description);
	        values.put("expirytime", expiryTime);
	        try {
	            // Deleting before setting makes this a replace; if setCredential then fails, the
	            // old entry is already gone and false is returned.
	            final Map oldValues = getCredential(userKey);
	        	if (null != oldValues) {
	                LOGGER.debug("Password already existing for user: " + userKey);
	                deleteCredential(userKey);
	        		LOGGER.debug("Deleted old values");
	            }
	        	setCredential(userKey, values);
        		LOGGER.debug("Overwritten the credential for user: " + userName);
        		return true;
	        } catch (CredentialStoreException e) {
	            LOGGER.error("Error while saving the credentials for user: " + userName, e);
	        }
		}
		return false;
	}
	
	/**
	 * Add the passed credential info to the key store.
	 * Nothing is saved if the username is null, empty or the specified password is not a valid one.
	 * 
	 * @param userName
	 * 		Name of the user whose credentials needs to be saved
	 * @param password
	 * 		Password of the specific user as plain text.
	 */
	public boolean addCredentials(final String userKey, final String userName, final char[] password) throws KeyAlreadyExistsException {
		// Same defaults as the short saveCredentials: an empty description and the shared expiry.
		return addCredentials(userKey, userName, password, "", DEFAULT_EXPIRY_TIME);
	}
	
	/**
	 * Add the passed credential info to the key store. Fails if the key already exists.
	 * Nothing is saved if the username is null, empty or the specified password is not a valid one.
	 * 
	 * @param userName
	 * 		Name of the user whose credentials needs to be saved
	 * @param password
	 * 		Password of the specific user as plain text.
	 * @param description
     *      Description of the password entry
	 */
	public boolean addCredentials(final String userKey, final String userName, final char[] password, final String description, final Calendar expiryTime) throws KeyAlreadyExistsException {
		if (null == userName || "".equalsIgnoreCase(userName)) {
			LOGGER.debug("[SU.addCredentials] Empty or null username.");
		}
		else if (!isValidPwd(userKey, password)) {
			LOGGER.debug("[SU.addCredentials] Invalid pwd so not saving it.");
		}
		else {
			final Map<String, Object> values = new HashMap<String, Object>();
	        values.put("username", userName);
	        values.put("password", password);
	        values.put("description", description);
	        values.put("expirytime", expiryTime);
	        try {
	            // An existing entry under the prefixed key stops the add with the declared
	            // KeyAlreadyExistsException, before the store is changed.
	            final Map oldValues = getCredential(userKey);
	        	if (null != oldValues) {
	                LOGGER.debug("Password already existing for user: " + userKey);
	                throw new KeyAlreadyExistsException("Trying to add an existing key: " + userKey);
	            }
	        	setCredential(userKey, values);
        		LOGGER.debug("Added the credential for user: " + userName);
        		return true;
	        } catch (CredentialStoreException e) {
	            LOGGER.error("Error while adding the credentials for user: " + userName, e);
	        }
		}
		return false;
	}
	
	/**
	 * These three wrappers are the only places the store is touched, and each maps the caller's
	 * key through getUniqueKey first.
	 */
	private Map getCredential(final String userKey) throws CredentialStoreException {
		return credentialStorage.getCredential(getUniqueKey(userKey));
	}
	
	private void setCredential(final String userKey, final Map values) throws CredentialStoreException {
		credentialStorage.setCredential(getUniqueKey(userKey), values);
	}
	
	private void deleteCredential(final String userKey) throws CredentialStoreException {
		credentialStorage.deleteCredential(getUniqueKey(userKey));
	}
	
	/**
	 * The SecurityMetaInfo is fetched from securityBasis on every call rather than cached here.
	 */
	public String getUniqueKey(final String ksKey) {
		return this.securityBasis.getSecurityMetaInfo().getUniqueKey(ksKey);
	}
}
