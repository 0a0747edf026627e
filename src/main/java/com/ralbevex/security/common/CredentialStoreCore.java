/*
 * Adapts a JPS CredentialStore to the CredentialStorage field-map protocol, translating between
 * maps keyed by the interface constants and GenericCredential or PasswordCredential objects. Each
 * two-argument operation copies its arguments into instance fields, then runs the store call
 * inside AccessController.doPrivileged. Because the anonymous action cannot throw a checked
 * exception, it records any failure in credentialException and its output in results, keyList or
 * itemExists. The caller then rethrows or returns those after the block. The single-argument forms
 * delegate using mapName, which defaults to "sites" and is overwritten by every two-argument call.
 */
package com.ralbevex.security.common;

import com.ralbevex.security.util.ExportFromCSF;
import com.ralbevex.security.util.ImportToCSF;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.security.jps.service.credstore.CredentialFactory;
import oracle.security.jps.service.credstore.CredentialMap;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.GenericCredential;
import oracle.security.jps.service.credstore.PasswordCredential;

public class CredentialStoreCore implements CredentialStorage {

	/**
	 * The CredentialStore used to access the credential store implementation.
	 */
	private CredentialStore credentialStore = null;

	/** An error that has occurred interacting with the credential store. */
	private CredentialStoreException credentialException = null;

	/** The name of the credential map that this store is pointing to. */
	private String mapName = "sites";

	/** The name of the key to the credential that this store is pointing to */
	private String keyName = "";

	/** Memory use to contain data values passed from another class. */
	private Map<String, Object> values = null;

	/** Memory used to contain return data values from the store. */
	private HashMap<String, Object> results = null;

	/**
	 * Filled by getKeys and returned as is, so callers receive this list instance.
	 */
	private ArrayList<String> keyList = null;

	/** returned value of a particular credential map. */
	private boolean itemExists = false;

	/**
	 * This creates the CredentialStoreCore that communicates with the credential
	 * store implementation.
	 */
	protected CredentialStoreCore() {
	}

	public CredentialStoreCore(String mapName) {
		this.mapName = mapName;
	}

	public CredentialStoreCore(String mapName, CredentialStore credentialStore) {
		this.credentialStore = credentialStore;
		this.mapName = mapName;
	}

	public CredentialStoreCore(CredentialStore credentialStore) {
		this.credentialStore = credentialStore;
	}

	/**
	 * Lets subclasses built with the no-argument constructor supply the store later; until then
	 * every store operation fails with a CredentialStoreException wrapping the
	 * NullPointerException.
	 */
	protected void setCredentialStore(CredentialStore credentialStore) {
		this.credentialStore = credentialStore;
	}

	@Override
	public String getMapName() {
		return mapName;
	}

	@Override
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	@Override
	public Map<String, Object> getCredential(String key) throws CredentialStoreException {
		return getCredential(this.getMapName(), key);
	}

	@Override
	public final Map<String, Object> getCredential(String map, String key) throws CredentialStoreException {
		// Also changes the current map, so a later single-argument call uses map instead of the
		// previous default.
		this.mapName = map;
		this.keyName = key;
		// doPrivileged runs the store call with this code's own permissions rather than those of
		// its callers.
		AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public String run() {
				try {
					// Cleared on each run so a result or error from an earlier call cannot leak
					// into this one.
					results = null;
					credentialException = null;
					Object obj = credentialStore.getCredential(mapName, keyName);
					// A missing credential leaves results null, which is what the caller receives.
					if (null != obj) {
						results = new HashMap<String, Object>();
						// Only non-null fields are copied, so a key absent from the returned map
						// means the credential lacked that field.
						if (obj instanceof GenericCredential) {
							GenericCredential gc = (GenericCredential) obj;

							if (gc.getDescription() != null) {
								results.put(_DESCRIPTION, gc.getDescription());
							}
							if (gc.getExpiryTime() != null) {
								results.put(_EXPIRYTIME, gc.getExpiryTime());
							}
							if (gc.getCredential() != null) {
								results.put(_CREDENTIAL, gc.getCredential());
							}
						} else if (obj instanceof PasswordCredential) {
							PasswordCredential pc = (PasswordCredential) obj;
							if (pc.getDescription() != null) {
								results.put(_DESCRIPTION, pc.getDescription());
							}
							if (pc.getExpiryTime() != null) {
								results.put(_EXPIRYTIME, pc.getExpiryTime());
							}
							if (pc.getName() != null) {
								results.put(_USERNAME, pc.getName());
							}
							if (pc.getPassword() != null) {
								results.put(_PASSWORD, pc.getPassword());
							}
						} else {
							// Any other credential type is reported as an error even though
							// results has already been created.
							credentialException = new CredentialStoreException("getCredential unknown credential object");
						}
					}
				} catch (Exception cse) {
					// Only the message of the underlying failure is kept; the cause is not
					// chained.
					credentialException = new CredentialStoreException(cse.getMessage());
				}
				return "done";
			}
		});
		if (credentialException != null) {
			throw credentialException;
		}
		return results;
	}

	@Override
	public void setCredential(String key, Map<String, Object> mappedValues) throws CredentialStoreException {
		this.setCredential(getMapName(), key, mappedValues);
	}

	@Override
	public final void setCredential(String map, String key, Map<String, Object> mappedValues)
		throws CredentialStoreException {
		this.mapName = map;
		this.keyName = key;
		// The caller's map is held, not copied, and is read inside the privileged block.
		this.values = mappedValues;
		AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public String run() {
				try {
					results = null;
					credentialException = null;
					// A non-Calendar expiry value throws ClassCastException, wrapped below.
					// Without an expiry the default is now plus 999 years, since field 1 is
					// Calendar.YEAR.
					Calendar c = (Calendar) values.get(_EXPIRYTIME);
					if (null == c) {
						c = Calendar.getInstance();
						c.add(1, 999);
					}
					// A credential field takes precedence: when present, username and password are
					// ignored and a GenericCredential is stored.
					if (values.containsKey(_CREDENTIAL)) {
						GenericCredential gc = CredentialFactory.newGenericCredential(values.get(_CREDENTIAL));
						gc.setExpiryTime(c);
						if (values.get(_DESCRIPTION) != null) {
							gc.setDescription((String) values.get(_DESCRIPTION));
						}
						credentialStore.setCredential(mapName, keyName, gc);
					} else if (values.containsKey(_USERNAME) && values.containsKey(_PASSWORD)) {
						String name = (String) values.get(_USERNAME);
						char[] pword = (char[]) values.get(_PASSWORD);
						PasswordCredential pc = CredentialFactory.newPasswordCredential(name, pword, c);
						// Unlike the generic branch, this checks only that the key exists, so a
						// null description is passed through.
						if (values.containsKey(_DESCRIPTION)) {
							pc.setDescription((String) values.get(_DESCRIPTION));
						}
						credentialStore.setCredential(mapName, keyName, pc);
					} else {
						credentialException = new CredentialStoreException("Missing user/password or credential");
					}
				} catch (Exception cae) {
					credentialException = new CredentialStoreException(cae.getMessage());
				}
				return "done";
			}
		});
		if (credentialException != null) {
			throw credentialException;
		}
	}

	@Override
	public void deleteCredential(String key) throws CredentialStoreException {
		this.deleteCredential(getMapName(), key);
	}

	@Override
	public final void deleteCredential(String map, String key) throws CredentialStoreException {
		this.mapName = map;
		this.keyName = key;
		AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public String run() {
				credentialException = null;
				try {
					credentialStore.deleteCredential(mapName, keyName);
				} catch (Exception cae) {
					credentialException = new CredentialStoreException(cae.getMessage());
				}
				return "done";
			}
		});
		if (credentialException != null) {
			throw credentialException;
		}
	}

	@Override
	public boolean isMapNameStored() throws CredentialStoreException {
		return isMapNameStored(getMapName());
	}

	@Override
	public final boolean isMapNameStored(String map) throws CredentialStoreException {
		this.mapName = map;
		this.itemExists = false;
		AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public String run() {
				credentialException = null;
				try {
					// Reports only whether the map exists; no key is checked.
					itemExists = credentialStore.containsMap(mapName);
				} catch (Exception cae) {
					credentialException = new CredentialStoreException(cae.getMessage());
				}
				return "done";
			}
		});
		if (credentialException != null) {
			throw credentialException;
		}
		return itemExists;
	}

	@Override
	public ArrayList<String> getKeys() throws CredentialStoreException {
		return getKeys(this.getMapName());
	}

	@Override
	public final ArrayList<String> getKeys(String map) throws CredentialStoreException {
		this.mapName = map;
		this.keyList = null;

		AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public String run() {
				credentialException = null;
				try {
					CredentialMap credentialMap = credentialStore.getCredentialMap(mapName);
					Set<String> keySet = credentialMap.keySet();
					// Snapshot of the map's keys taken at call time.
					keyList = new ArrayList<String>();
					for (String key : keySet) {
						keyList.add(key);
					}
				} catch (Exception cae) {
					credentialException = new CredentialStoreException(cae.getMessage());
				}
				return "done";
			}
		});

		if (credentialException != null) {
			throw credentialException;
		}

		return keyList;
	}

	@Override
	public void importKeys(String exportKeysFilePath) throws CredentialStoreException {
		ImportToCSF importToCSF = new ImportToCSF();
		// Same as passing replace false, so existing keys in the store are not overwritten.
		importToCSF.importCredentialStore(false, exportKeysFilePath);
	}

	@Override
	public void importKeys(String exportKeysFilePath, boolean replace) throws CredentialStoreException {
		ImportToCSF importToCSF = new ImportToCSF();
		importToCSF.importCredentialStore(replace, exportKeysFilePath);
		
	}

	@Override
	public void exportKeys(String exportKeysFilePath) throws CredentialStoreException {
		// Delegates to the export tool's main with the path as its only argument; any exception is
		// wrapped with its cause.
		String[] args = { exportKeysFilePath };
		try {
			ExportFromCSF.main(args);
		} catch (Exception e) {
			throw new CredentialStoreException(e);
		}
	}
}
