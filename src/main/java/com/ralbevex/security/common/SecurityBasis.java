/*
 * Holds process-wide cryptographic settings and four keysets (token, master, general and password)
 * that other classes reach through getInstance. On the first call, getInstance loads a Spring
 * configuration through SecurityBeanFactory and takes the securityBasis bean from it. It then
 * checks the injected crypto handler and meta info, and derives keys. A seed yields one keyset
 * copied into all four slots, and an injected credential store can then replace those keys. Almost
 * every field is static, so the setters Spring calls on the bean write state shared by every
 * instance.
 */
package com.ralbevex.security.common;

import java.util.Map;

import oracle.fatwire.security.common.SecurityMetaInfo;
import oracle.security.jps.JpsException;
import oracle.security.jps.JpsStartup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Security basis class represents a base class for all security information
 * and the core configuration parameters. The bean configuration of using
 * dependency injection (handled by Spring). The main web applications defines
 * the bean class to configure to use.
 */
public class SecurityBasis
{
	/**
	 * Base names passed to SecurityMetaInfo.getUniqueKey to build the credential store key names
	 * read by loadKeysFromStore.
	 */
	private static final String _MASTERKEY = "masterkey";

	private static final String _TOKENSKEY = "tokenskey";

	private static final String _GENERALKEY = "generalkey";

	private static final String _PASSWORDKEY = "passwordkey";

	private static final Log logger = LogFactory
			.getLog("oracle.wcsites.security.context");

	/**
	 * Static but filled through the instance setter, so the value from the last configured bean is
	 * the one every caller sees.
	 */
	private static SecurityCrypto securityCrypto;

	private static CredentialStorage credentialStorage;

	/**
	 * The only per-instance field; every other setter on this class writes static state.
	 */
	private SecurityToken securityToken;

	private static String seed;

	/**
	 * Map name used for every credential store lookup in loadKeysFromStore; stays "sites" unless
	 * setProduct is called.
	 */
	private static String product = "sites";

	private static SecurityMetaInfo securityMetaInfo;

	/**
	 * Used only when the default keyset is derived from the seed.
	 */
	private static String algorithm = "AES";

	/**
	 * The keysets stay null until initializeSecurityKeys runs, and that method returns early only
	 * once all four are set.
	 */
	private static SecurityKeys tokenSecurityKeys;

	private static SecurityKeys masterSecurityKeys;

	private static SecurityKeys generalSecurityKeys;

	private static SecurityKeys passwordSecurityKeys;

	/**
	 * Volatile so the unlocked first read in getInstance sees a fully published instance.
	 */
	private static volatile SecurityBasis securityBasis;

	/**
	 * Becomes true only when a Sites configuration file loads; it stays false when only
	 * DefaultSecurityBasis.xml could be loaded.
	 */
	private static boolean sitesSecurityContext = false;

	/** Validate injected dependencies */
	private void validateInjectedDependencies()
	{
		// Both are used unconditionally later: the crypto handler by key derivation and the
		// encrypt helpers, and the meta info by every key name lookup.
		if (securityCrypto == null)
		{
			throw new RuntimeException(
					"SecurityBasis is missing securityCrypto dependency");
		}
		if (securityMetaInfo == null)
		{
			throw new RuntimeException(
					"SecurityBasis is missing securityMetaInfo dependency");
		}
	}
	/**
	 * Determine whether "oracle.security.jps.config", "common.components.home"
	 * and "java.security.policy" system properties are all set.
	 */
	private static boolean isAllJavaSEPropertiesSet()
	{
		// With any of the three properties missing, getInstance skips JPS startup entirely.
		return (null != System
				.getProperty("oracle.security.jps.config"))
				&& (null != System
						.getProperty("common.components.home")) && (null != System
								.getProperty("java.security.policy"));
	}

	/**
	 * Initialize security context by starting JpsStartup
	 * for Java SE.
	 */
	private static void initializeSecurityContextInJavaSE()
	{
		try
		{
			JpsStartup jpsStartup = new JpsStartup();
			// Start only from the UNINITIALIZED state, so a runtime that is already running is
			// left alone.
			if (jpsStartup.getState() == JpsStartup.RuntimeState.UNINITIALIZED)
			{
				jpsStartup.start();
			}
		}
		catch (JpsException e)
		{
			// The failure stops getInstance before any configuration file is tried.
			throw new RuntimeException("JPS Startup failed while initializing Security Context in Java SE");
		}
	}

	/**
	 * Static case where the security basis is configured if necessary and a
	 * static instance of security basis is returned. DefaultSecurityBasis.xml
	 * is used when neither SitesSecurityWrapper.xml nor
	 * SitesSecurityContext.xml can be loaded.
	 * 
	 * @return security basis instance
	 */
	public static SecurityBasis getInstance()
	{
		// apply double checked lock optimization
		SecurityBasis basis = securityBasis;
		// Fast path: once an instance is published, later calls skip the lock but still run
		// validation and key initialization below.
		if (basis == null)
		{
			synchronized (SecurityBasis.class)
			{
				// Re-read under the lock so that two threads which both saw null configure only
				// once.
				basis = securityBasis;
				if (basis == null)
				{
					if ( isAllJavaSEPropertiesSet())
					{
						initializeSecurityContextInJavaSE();
					}
					// use SitesSecurityWrapper or sites security context as a
					// default context file rather than
					// DefaultSecurityBasis.xml
					try
					{
						// Configurations are tried in order: wrapper, then Sites context, then
						// default. Any exception from the first moves on to the second, but only a
						// SecurityException from the second moves on to the third. A
						// SecurityException from the third becomes a RuntimeException.
						SecurityBeanFactory
								.loadConfiguration("SitesSecurityWrapper.xml");
						sitesSecurityContext = true;
					}
					catch (Exception noWrapper)
					{
						try
						{
							SecurityBeanFactory
									.loadConfiguration("SitesSecurityContext.xml");
							sitesSecurityContext = true;
						}
						catch (SecurityException se)
						{
							try
							{
								SecurityBeanFactory
										.loadConfiguration("DefaultSecurityBasis.xml");
							}
							catch (SecurityException seFailed)
							{
								throw new RuntimeException(
										"Unable to establish SecurityBasis: "
												+ seFailed);
							}
						}
					}
					// The bean comes from whichever context SecurityBeanFactory loaded last.
					basis = (SecurityBasis) SecurityBeanFactory
							.get("securityBasis");
					if (basis == null)
					{
						throw new RuntimeException(
								"SitesSecurityContext is missing securityBasis bean, check configuration XML file.");
					}
					basis.validateInjectedDependencies();
					// Published only after validation, so a misconfigured bean is never cached and
					// the next call repeats the whole load.
					securityBasis = basis;
				}
			}
		}
		// Runs on every call, the fast path included.
		basis.validateInjectedDependencies();

		// initialize security keys
		try
		{
			// Runs on every call; once all four keysets exist it returns at once.
			basis.initializeSecurityKeys();
		}
		catch (Exception ex)
		{
			// Exceptions whose message contains "is not seeded" are dropped, and the basis is
			// returned with whatever keys it holds. The message "key
			// generator not seeded" from initializeSecurityKeys lacks "is", so that exception is
			// rethrown wrapped.
			if (ex.getMessage() == null
					|| ex.getMessage().indexOf("is not seeded") == -1)
			{
				throw new RuntimeException(ex);
			}
		}
		return basis;
	}
	
	/**
	 * Returns if using Sites security context for Security Basis initialization
	 * @return true if a Sites security configuration was loaded
	 */
	public boolean isSiteSecurityContext()
	{
		return sitesSecurityContext;
	}

	/**
	 * Builds the keysets once. A seed or a credential store must be injected, or it throws. With
	 * both present, seed-derived keys are made first and entries found in the store then override
	 * them.
	 */
	private void initializeSecurityKeys()
	{
		if (masterSecurityKeys != null && generalSecurityKeys != null
				&& tokenSecurityKeys != null && passwordSecurityKeys != null)
		{
			return;
		}
		if (logger.isTraceEnabled())
		{
			String cstore = (credentialStorage != null) ? credentialStorage
					.toString() : "none";
			logger.trace("SecurityBasis is using SecurityCrypto="
					+ securityCrypto.toString());
			logger.trace("SecurityBasis is using CredentialStore=" + cstore);
		}
		if (seed == null && credentialStorage == null)
		{
			throw new RuntimeException("SecurityBasis: key generator not seeded");
		}

		// generate a default set of keys based upon the seed value
		if (seed != null)
		{
			try
			{
				// The seed string goes through toHex to become bytes, and those bytes derive one
				// keyset under the configured algorithm (AES by default). That keyset then fills
				// all four slots.
				setAllSecurityKeys(securityCrypto.generateSecretKey(algorithm,
						securityCrypto.toHex(seed)));
				if (logger.isTraceEnabled())
				{
					logger.trace("Default set of security keys created from seed");
				}
			}
			catch (Exception ex)
			{
				throw new RuntimeException(
						"SecurityBasis: unable to derive default keyset " + ex);
			}
		}

		// now load from credential store in case some keys overridden
		if (credentialStorage != null)
		{
			// Store entries that exist replace the seed keys; entries that are missing leave them
			// in place.
			loadKeysFromStore();
		}
	}

	/**
	 * Order matters here. The general key is read first because it is written into all four slots,
	 * and the master, password and token lookups that follow each override only their own slot. A
	 * credential store must be set before calling this. Any CredentialStoreException, including
	 * the missing-general-key check at the end, is only logged at debug level.
	 */
	public void loadKeysFromStore()
	{
		try
		{
			// get encryptions keys from credential store
			Map<String, Object> secrets = credentialStorage.getCredential(
					product, getGeneralKeyName());
			if (secrets != null)
			{
				Object secret = secrets.get("credential");
				if (secret != null)
				{
					setAllSecurityKeys(securityCrypto
							.createKeysFromObject(secret));
					if (logger.isTraceEnabled())
					{
						logger.trace("General security key from CSF");
					}
				}
			}

			// get master keys from credential store
			secrets = credentialStorage.getCredential(product,
					getMasterKeyName());
			if (secrets != null)
			{
				Object secret = secrets.get("credential");
				if (secret != null)
				{
					masterSecurityKeys = securityCrypto
							.createKeysFromObject(secret);
					if (logger.isTraceEnabled())
					{
						logger.trace("Master security key from CSF");
					}
				}
			}

			// get password keys from credential store
			secrets = credentialStorage.getCredential(product,
					getPasswordKeyName());
			if (secrets != null)
			{
				Object secret = secrets.get("credential");
				if (secret != null)
				{
					passwordSecurityKeys = securityCrypto
							.createKeysFromObject(secret);
					if (logger.isTraceEnabled())
					{
						logger.trace("Password security key from CSF");
					}
				}
			}

			// get token keys from credential store (tokenstore)
			secrets = credentialStorage.getCredential(product,
					getTokenKeyName());
			if (secrets != null)
			{
				Object secret = secrets.get("credential");
				if (secret != null)
				{
					tokenSecurityKeys = securityCrypto.createKeysFromObject(secret);
					if (logger.isTraceEnabled())
					{
						logger.trace("Token security key from CSF");
					}
				}
			}

			// paranoia check
			if (generalSecurityKeys == null)
			{
				throw new CredentialStoreException(
						"SecurityBasis: Credential store is not seeded with keys for this product.");
			}
		}
		catch (CredentialStoreException cse)
		{
			logger.debug(cse);
		}
	}

	/**
	 * Given a text password encrypt using the root security keys, if already
	 * encrypted return the same as is
	 * 
	 * @param authPassword
	 *            password to encrypt
	 * @return encrypted password
	 */
	public String encryptAuthpassword(String authPassword)
	{
		// Returns the input untouched if isEncrypted recognizes it; an exception thrown during
		// encryption is rethrown wrapped.
		String result = authPassword;
		SecurityBasis basis = SecurityBasis.getInstance();
		try
		{
			// encrypt the password with the general security key(s)
			if (!basis.getSecurityCrypto().isEncrypted(result))
			{
				result = basis.getSecurityCrypto().encrypt(authPassword,
						basis.getGeneralSecurityKeys().getPrivateKey());
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException("SecurityBasis: unable to encrypt password", ex);
		}
		return result;
	}

	/**
	 * Given an option encrypted string decrypt and return
	 * 
	 * @param authPassword
	 *            password to validate decryption
	 * @return non-encrypted password representation
	 */
	public String decryptAuthpassword(String authPassword)
	{
		// Only values that isEncrypted recognizes are decrypted; plain text, and any value whose
		// decryption throws, come back unchanged.
		String result = authPassword;
		SecurityBasis basis = SecurityBasis.getInstance();
		try
		{
			// decrypt the password with the general security key(s)
			if (basis.getSecurityCrypto().isEncrypted(result))
			{
				result = basis.getSecurityCrypto().decrypt(authPassword,
						basis.getGeneralSecurityKeys().getPrivateKey());
			}
		}
		catch (Exception ex)
		{
			;
		}
		return result;
	}

	/**
	 * Given a char password encrypt it using the root security keys, if already
	 * encrypted simply return the argument
	 * 
	 * @param authPassword
	 *            password to encypt
	 * @return encrypted password as char array
	 */
	public char[] encryptAuthpassword(char[] authPassword)
	{
		// The array becomes a String for the crypto calls. On success a new array is returned; an
		// exception thrown during encryption is rethrown wrapped.
		char[] result = authPassword;
		SecurityBasis basis = SecurityBasis.getInstance();
		try
		{
			// convert console char to string
			String value = new String(result);
		
			// encrypt the password with the general security key(s)
			if (!basis.getSecurityCrypto().isEncrypted(value))
			{
				value = basis.getSecurityCrypto().encrypt(value,
						basis.getGeneralSecurityKeys().getPrivateKey());
			}
			// convert encrypted string to char
			result = (value != null) ? value.toCharArray() : null;
		}
		catch (Exception ex)
		{
			throw new RuntimeException("SecurityBasis: unable to encrypt password", ex);
		}
		return result;
	}

	/**
	 * Given a char password decrypt it using the root security keys, if already
	 * decrypted simply return the argument in char form
	 * 
	 * @param authPassword
	 *            password to decrypt
	 * @return decrypted password as char array
	 */
	public char[] decryptAuthpassword(char[] authPassword)
	{
		// A new array when conversion succeeds, the caller's own array on any exception.
		char[] result = authPassword;
		SecurityBasis basis = SecurityBasis.getInstance();
		try
		{
			// convert console char to string
			String value = new String(result);

			// decrypt the password with the general security key(s)
			if (basis.getSecurityCrypto().isEncrypted(value))
			{
				value = basis.getSecurityCrypto().decrypt(value,
						basis.getGeneralSecurityKeys().getPrivateKey());
			}
			// convert decypted value to char array
			result = (value != null) ? value.toCharArray() : null;
		}
		catch (Exception ex)
		{
			;
		}
		return result;
	}

	/**
	 * @return the securityCrypto
	 */
	public SecurityCrypto getSecurityCrypto()
	{
		return securityCrypto;
	}

	/**
	 * @param securityCryptoIn
	 *            the securityCrypto to set
	 */
	public void setSecurityCrypto(SecurityCrypto securityCryptoIn)
	{
		// Setters write static fields, so calling one on any instance changes what every
		// getInstance caller sees.
		securityCrypto = securityCryptoIn;
	}

	/**
	 * @return the credentialStorage
	 */
	public CredentialStorage getCredentialStorage()
	{
		return credentialStorage;
	}

	/**
	 * @param credentialStorageIn
	 *            the credentialStorage to set
	 */
	public void setCredentialStorage(CredentialStorage credentialStorageIn)
	{
		credentialStorage = credentialStorageIn;
	}

	/**
	 * @return the securityToken
	 */
	public SecurityToken getSecurityToken()
	{
		return securityToken;
	}

	/**
	 * @param securityTokenIn
	 *            the securityToken to set
	 */
	public void setSecurityToken(SecurityToken securityTokenIn)
	{
		securityToken = securityTokenIn;
	}

	/**
	 * @param securitySeed
	 *            the security seed to set
	 */
	public void setSeed(String securitySeed)
	{
		seed = securitySeed;
	}

	/**
	 * Return the security seed for encryption
	 * 
	 * @return security seed
	 */
	public String getSeed()
	{
		return seed;
	}

	/**
	 * Return the product identifier used by CSF
	 * 
	 * @return product name
	 */
	public String getProduct()
	{
		return product;
	}

	/**
	 * Set product name for mapping encryption key to
	 * 
	 * @param productIn
	 */
	public void setProduct(String productIn)
	{
		// Changes the map name for later store lookups only. Keys already loaded are kept, because
		// initializeSecurityKeys returns early once all four slots are filled.
		product = productIn;
	}

	/**
	 * Set the algorithm for crypto calls
	 * 
	 * @param algorithmIn
	 *            algorithm name
	 */
	public void setAlgorithm(String algorithmIn)
	{
		// Only affects derivation from the seed, and only before the keys are first built.
		algorithm = algorithmIn;
	}

	/**
	 * Return the default encryption algorithm we're associated with (AES)
	 * 
	 * @return algorithm name
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}

	/**
	 * Set a single keyset for all other slots.
	 */
	public void setAllSecurityKeys(SecurityKeys securityKeysIn)
	{
		// Used both for the seed-derived default and for the general key read from the store;
		// later single-slot assignments then override individual slots.
		tokenSecurityKeys = securityKeysIn;
		masterSecurityKeys = securityKeysIn;
		generalSecurityKeys = securityKeysIn;
		passwordSecurityKeys = securityKeysIn;
	}

	/**
	 * @return the securityMetaInfo
	 */
	public SecurityMetaInfo getSecurityMetaInfo()
	{
		return securityMetaInfo;
	}

	/**
	 * @param securityMetaInfo
	 *            the security meta info bean
	 */
	public void setSecurityMetaInfo(SecurityMetaInfo securityMetaInfo)
	{
		SecurityBasis.securityMetaInfo = securityMetaInfo;
	}

	/**
	 * Return the current security keys used for token generation
	 * 
	 * @return SecurityKeys
	 */
	public SecurityKeys getTokenSecurityKeys()
	{
		return tokenSecurityKeys;
	}

	/**
	 * Return the current security keys used for master passwords
	 * 
	 * @return SecurityKeys
	 */
	public SecurityKeys getMasterSecurityKeys()
	{
		return masterSecurityKeys;
	}

	/**
	 * Return the current security keys used for encrypting values
	 * 
	 * @return SecurityKeys
	 */
	public SecurityKeys getGeneralSecurityKeys()
	{
		return generalSecurityKeys;
	}

	/**
	 * Return the current security keys used for passwords
	 * 
	 * @return SecurityKeys
	 */
	public SecurityKeys getPasswordSecurityKeys()
	{
		return passwordSecurityKeys;
	}

	/**
	 * Return the canonical key name for accessing the credential by name
	 * 
	 * @return String key name
	 */
	public String getMasterKeyName()
	{
		// The meta info bean turns the fixed base names into the actual key names, so it decides
		// what the credential store is asked for.
		return getSecurityMetaInfo().getUniqueKey(_MASTERKEY);
	}

	/**
	 * Return the canonical key name for accessing the credential by name
	 * 
	 * @return String key name
	 */
	public String getTokenKeyName()
	{
		return getSecurityMetaInfo().getUniqueKey(_TOKENSKEY);
	}

	/**
	 * Return the canonical key name for accessing the credential by name
	 * 
	 * @return String key name
	 */
	public String getGeneralKeyName()
	{
		return getSecurityMetaInfo().getUniqueKey(_GENERALKEY);
	}

	/**
	 * Return the canonical key name for accessing the credential by name
	 * 
	 * @return String key name
	 */
	public String getPasswordKeyName()
	{
		return getSecurityMetaInfo().getUniqueKey(_PASSWORDKEY);
	}
}
