package com.ralbevex.security.common;

import java.util.ArrayList;
import java.util.Map;

/**
 * The abstract protocol of credential stores.
 * 
 */
public interface CredentialStorage {
	// Constants representing keys in Maps that are used to access values of of fields of credentials
	/** Name of a name field */
	final String _USERNAME = "username";
	/** Name of a password field */
	final String _PASSWORD = "password";
	/** Name of a description field */
	final String _DESCRIPTION = "description";
	/** Name of a expiry field */
	final String _EXPIRYTIME = "expirytime";
	/** Name of a general credential field for security keys */
	final String _CREDENTIAL = "credential";

	/**
	 * This method returns the name of the Map that the credential store is
	 * currently using.
	 * 
	 * @return This returns a String with the name of the map that this
	 *         CredentialStorage is using.
	 */
	public String getMapName();

	/**
	 * This method sets the name of the Map that the credential store is
	 * currently using.
	 * 
	 * @param mapName
	 *            the map name.
	 */
	public void setMapName(String mapName);

	/**
	 * Return a Map of the values (fields) stored in the credential.
	 * 
	 * @param key
	 *            The identifier for the credential to retrieve.
	 * @throws CredentialStoreException
	 *             An exception
	 */
	public Map<String, Object> getCredential(String key) throws CredentialStoreException;

	/**
	 * Return a Map of the values (fields) stored in the credential.
	 * 
	 * @param mapName
	 *            The name of the map that the credential resides.
	 * @param key
	 *            The identifier for the credential to retrieve.
	 * @throws CredentialStoreException
	 *             An exception
	 */
	public Map<String, Object> getCredential(String mapName, String key) throws CredentialStoreException;

	/**
	 * Set the key and values into the credential with the provided identifier.
	 * 
	 * @param key
	 *            The unique identifier for the credential.
	 * @param mappedValues
	 *            A Map of values for the credential.
	 * @throws CredentialStoreException
	 *             An exception
	 */
	public void setCredential(String key, Map<String, Object> mappedValues) throws CredentialStoreException;

	/**
	 * Set the key and values into the credential with the provided identifier.
	 * 
	 * @param mapName
	 *            The map name that the credential resides.
	 * @param key
	 *            The unique identifier for the credential.
	 * @param mappedValues
	 *            A Map of values for the credential.
	 * @throws CredentialStoreException
	 *             An exception
	 */
	public void setCredential(String mapName, String key, Map<String, Object> mappedValues)
			throws CredentialStoreException;

	/**
	 * Remove this credential from the credential store.
	 * 
	 * @param key
	 *            The identifier for the credential to retrieve.
	 * @throws CredentialStoreException
	 *             An exception
	 */
	public void deleteCredential(String key) throws CredentialStoreException;

	/**
	 * Remove this credential from the credential store.
	 * 
	 * @param mapName
	 *            The name of the map that the credential resides.
	 * @param key
	 *            The identifier for the credential to retrieve.
	 * @throws CredentialStoreException
	 *             An exception
	 */
	public void deleteCredential(String mapName, String key) throws CredentialStoreException;

	/**
	 * Is the currently configured Map Name currently in the cred store?
	 * @throws CredentialStoreException An exception
	 */
	public boolean isMapNameStored() throws CredentialStoreException;

	/**
	 * Is the specified Map Name currently in the cred store?
	 * @param mapName Name of the credential map
	 * @throws CredentialStoreException An exception
	 */
	public boolean isMapNameStored(String mapName) throws CredentialStoreException;

	/**
	 * Retrieve the keys to access the credentials in the credential store.
	 * This retrieves the keys in the configured Map Name
	 * 
	 * @return An ArrayList of key (identifiers for the credentials.)
	 * @throws CredentialStoreException
	 *             An exception
	 */
	public ArrayList<String> getKeys() throws CredentialStoreException;

	/**
	 * Retrieve the keys to access the credentials in the credential store.
	 * @param mapName Name of a credential store map
	 * @return An ArrayList of keys (identifiers of credentials.)
	 * @throws CredentialStoreException An exception
	 */
	public ArrayList<String> getKeys(String mapName) throws CredentialStoreException;

	/**
	 * Import security keys from the given path into the credential store implementation
	 * 
	 * @param importKeysFilePath
	 *            - path to the file that contains the security keys to import
	 */
	public void importKeys(String importKeysFilePath) throws CredentialStoreException;

	
	/**
	 * Import security keys from the given path into the credential store implementation
	 * @param importKeysFilePath
	 *            - path to the file that contains the security keys to import
	 * @param replace
	 * 			  - true replaces keys, false does not overwrite keys in credential store
	 * @throws CredentialStoreException An exception
	 */
	public void importKeys(String importKeysFilePath, boolean replace) throws CredentialStoreException;
	
	/**
	 * Export all security keys from the credential store implementation to the given path
	 * 
	 * @param exportKeysFilePath
	 * 			  - path to the location for the file that will contain the exported security keys 
	 * @throws CredentialStoreException
	 */
	public void exportKeys(String exportKeysFilePath) throws CredentialStoreException;
}
