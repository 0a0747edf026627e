/*
 * Holds a username and password that may arrive encrypted and turns them into clear text once
 * initialize has chosen a key. initialize picks keys in this order: keys already set, a hex
 * external key, or an AES key from the credential store, which it generates and stores when the
 * store has none. decodeCredential then decrypts the encrypted fields. The crypto handler, keys
 * and store are transient, so a deserialized object must run initialize again before the
 * getEncoded methods can work.
 */
package com.ralbevex.security.common;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * SecurityCredential is the base object for storing information about various
 * credentials including encryption keys.
 */
public class SecurityCredential implements Serializable
{
	final private static long serialVersionUID = 1L;

	/** Clear text username */
	private String username = "";

	/** Clear text password represented as char. */
	private char[] password;

	/** Externally provided core symmetric key */
	private String externalKey = null;

	/** Credential map name **/
	private String csfMapname = null;

	/** Credential getter key name */
	private String csfKeyname = "CredEncoder";

	/** Internal security keys used for encrypting username and passwords */
	transient private SecurityKeys securityKeys;

	/**
	 * Assigned only by initialize, before the supplied-keys check; decodeCredential and the
	 * getEncoded methods read it.
	 */
	transient private SecurityCrypto securityCrypto;

	/** Credential store for getting encryption keys */
	transient private CredentialStorage credentialStorage;

	/**
	 * Default ctor allowed for Java serialization
	 */
	public SecurityCredential()
	{

	}

	/**
	 * Ctor to set the username and password (assumed to be clear).
	 * 
	 * @param username
	 *            username clear
	 * @param password
	 *            password clear
	 */
	public SecurityCredential(String username, String password)
	{
		this.username = username;
		// A null password stays null rather than becoming an empty array.
		if (password!=null){
			this.password = password.toCharArray();
		}else{
			this.password = null; 
		}
	}

	/**
	 * @return the username
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		if (password != null)
		{
			// Builds a new String on each call rather than exposing the stored array.
			return new String(password);
		}
		return null;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		if (password != null) {
			this.password = password.toCharArray();
		} else {
			this.password = null;
		}
	}

	/**
	 * Return the external symmetric encryption key
	 * @return String key
	 */
	public String getExternalKey()
	{
		return externalKey;
	}

	/**
	 * Set the external symmetric encryption key
	 * @param externalKey external symmetric encryption key
	 */
	public void setExternalKey(String externalKey)
	{
		this.externalKey = externalKey;
	}

	/**
	 * @return the csfMapname
	 */
	public String getCsfMapname()
	{
		return csfMapname;
	}

	/**
	 * Mapname for credential store
	 * @param csfMapname mapname
	 */
	public void setCsfMapname(String csfMapname)
	{
		this.csfMapname = csfMapname;
	}

	/**
	 * @return the csfKeyname
	 */
	public String getCsfKeyname()
	{
		return csfKeyname;
	}

	/**
	 * Credential store key name
	 * @param csfKeyname key name to set
	 */
	public void setCsfKeyname(String csfKeyname)
	{
		this.csfKeyname = csfKeyname;
	}

	/**
	 * Return the current security keys
	 * @return SecurityKeys security keys
	 */
	public SecurityKeys getSecurityKeys()
	{
		return securityKeys;
	}

	/**
	 * Set the security keys to use
	 * @param securityKeys security keys
	 */
	public void setSecurityKeys(SecurityKeys securityKeys)
	{
		this.securityKeys = securityKeys;
	}

	/**
	 * Initialize the credential by checking for supplied security keys.
	 * If none supplied use the external key if given, else try to get AES
	 * 128 bit keys from the credential store, creating and storing new
	 * keys there if none are found.
	 * 
	 * @return boolean false if the credential was encrypted and has been
	 *         decoded, true if it was already clear text
	 * @throws SecurityException
	 *             security validation error
	 * @throws CredentialStoreException
	 *             credential security error
	 */
	public boolean initialize() throws SecurityException,
			CredentialStoreException
	{

		// get security crytography handler
		this.securityCrypto = SecurityBasis.getInstance().getSecurityCrypto();
		// The crypto handler comes from the shared SecurityBasis, so this call also triggers that
		// class's configuration on first use.
		if (this.securityCrypto == null)
			throw new SecurityException("Missing cryptographic package");

		// if security keys given assume they are to be the store
		if (this.securityKeys != null)
			return decodeCredential();

		// if external key supplied use that to encrypt
		if (this.externalKey != null)
		{

			// convert hex key name to bytes
			byte[] rawseed = this.securityCrypto.toHex(this.externalKey);
			// The external key is a hex string turned into bytes, and it must yield exactly 16
			// bytes (for example 32 hex digits), the seed size expected for AES here.
			if (rawseed.length != 16)
				throw new SecurityException(
						"AES key seed length is wrong and must be 16");

			// generate the AES keys from the external seed
			try
			{
				this.securityKeys = this.securityCrypto.generateSecretKey(
						"AES", rawseed);
			}
			catch (Exception ex)
			{
				throw new SecurityException(ex);
			}
			return decodeCredential();
		}

		// get credential storage, if missing error
		this.credentialStorage = SecurityBasis.getInstance()
				.getCredentialStorage();
		// Unlike the external key path, this path needs a credential store from SecurityBasis.
		if (this.credentialStorage == null)
			throw new SecurityException("Missing credential storage package");

		// validate the keyname
		if (this.csfKeyname == null || this.csfKeyname.trim().length() < 2)
			throw new SecurityException(
					"Credential keyname is not defined or invalid");

		// validate username and password, both are required.
		if (this.username == null || this.username.trim().length() < 2)
			throw new SecurityException(
					"Credential username is not defined or invalid");
		// The key name, username and password must each have at least two characters after
		// trimming; a username of " a " fails.
		if (this.password == null
				|| new String(this.password).trim().length() < 2)
			throw new SecurityException(
					"Credential password is not defined or invalid");

		// set keystore map name if defined, in all case going to use
		// "credential" as the unique name for secret key
		if (this.csfMapname != null && this.csfMapname.trim().length() > 1)
			this.credentialStorage.setMapName(this.csfMapname);

		// try to get credential from store else create one
		Map<String, Object> credentials = this.credentialStorage
				.getCredential(this.csfKeyname);

		// get secured key, or created key
		if (credentials != null)
		{
			// An entry under the plain key name is preferred over the generated "dyn." one, and
			// the stored key object fills both key slots of the AES set.
			Object securityKey = credentials.get("credential");
			this.securityKeys = new SecurityKeys("AES", securityKey,
					securityKey);
		}
		else if ((credentials = this.credentialStorage.getCredential("dyn."
				+ this.csfKeyname)) != null)
		{
			// Second choice: a key stored earlier under "dyn." plus the key name, which is
			// "dyn.CredEncoder" with the default name.
			Object securityKey = credentials.get("credential");
			this.securityKeys = new SecurityKeys("AES", securityKey,
					securityKey);
		}
		else
		{

			// use only 128 bit keysize
			try
			{
				// With no stored key, a new 128-bit AES key is generated and saved, so later
				// credentials using the same key name find it on the second lookup.
				this.securityKeys = this.securityCrypto.generateSecretKey(
						"AES", 128);

				// store keys
				Calendar expiryTime = Calendar.getInstance();
				// Expiry is set 999 years ahead of now.
				expiryTime.add(Calendar.YEAR, 999);
				HashMap<String, Object> values = new HashMap<String, Object>();
				// Only the private key object is stored, under "credential", the entry that both
				// lookups above read back.
				values.put("credential", this.securityKeys.getPrivateKey());
				values.put("description", "Generated encryption key");
				values.put("expirytime", expiryTime);

				// store created credential
				this.credentialStorage.setCredential("dyn." + this.csfKeyname,
						values);
			}
			catch (Exception ex)
			{
				// Generation and storage failures both surface as SecurityException.
				throw new SecurityException(ex);
			}
		}
		return decodeCredential();
	}

	/*
	 * Decode credential based upon existing key
	 * 
	 * @return boolean true if neither username nor password is encoded
	 */
	private boolean decodeCredential() throws SecurityException
	{

		// decode only if the username or the password is encrypted
		boolean usernameEncrypted = this.securityCrypto.isEncrypted(this.username);
		boolean passwordEncrypted = this.password != null
				&& this.securityCrypto.isEncrypted(new String(this.password));
		if (usernameEncrypted || passwordEncrypted)
		{
			try
			{
				// decode credential
				if (usernameEncrypted)
					this.username = this.securityCrypto.decrypt(this.username,
							this.securityKeys.getPrivateKey());
				if (passwordEncrypted)
					this.password = this.securityCrypto.decrypt(
							new String(this.password),
							this.securityKeys.getPrivateKey()).toCharArray();
			}
			catch (Exception ex)
			{
				throw new SecurityException(ex);
			}
			// False tells the caller the values were encrypted and are now clear text; true means
			// nothing was changed.
			return false;
		}
		return true;
	}

	/**
	 * Return the encoded username from clear text representation.
	 * 
	 * @return encoded username
	 * @throws SecurityException security encryption error
	 */
	public String getEncodedUsername() throws SecurityException
	{
		try
		{
			// Encrypts with the current keys on every call; initialize must have run first, since
			// it sets both the crypto handler and the keys.
			return this.securityCrypto.encrypt(this.username,
					this.securityKeys.getPrivateKey());
		}
		catch (Exception ex)
		{
			throw new SecurityException(ex);
		}
	}

	/**
	 * Return the encoded password from clear text representation.
	 * 
	 * @return encoded password
	 */
	public String getEncodedPassword()
	{
		try
		{
			return this.securityCrypto.encrypt(new String(this.password),
					this.securityKeys.getPrivateKey());
		}
		catch (Exception ex)
		{
			throw new SecurityException(ex);
		}
	}
}
