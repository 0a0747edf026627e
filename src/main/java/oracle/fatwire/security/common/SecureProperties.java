/*
 * Fronts a property file in which a fixed set of sensitive keys is routed to a key store and every
 * other key goes to a subclass backed by the file. getProperty and setProperty choose the route by
 * whether the key is in the static key list. Sensitive writes are held in a per-instance map until
 * save, which flushes them to the key store before the subclass persists the rest. Instances come
 * from the nested builder, which asks SecurePropertiesFactory for the read-only or modifiable
 * subclass and loads the file when a path was given.
 */
package oracle.fatwire.security.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SecureProperties - Reads the property file. Sensitive properties are routed to the key store,
 * all others to the underlying property file.
 */
public abstract class SecureProperties {
	
	public static final String SECURITY_DEBUG = "oracle.wcsites.security";
	
	
	/**
	 * List of properties sensitive in nature and needs to be saved in Key store.
	 */
	private static List<String> secureProperties = new ArrayList<String>();
	
	static {
		// Only exact, case-sensitive matches on these four keys go to the key store; any other
		// spelling is treated as a normal property.
		secureProperties.add("oracle.wcsites.system.admin.password");
		secureProperties.add("oracle.wcsites.app.password");
		secureProperties.add("oracle.wcsites.satellite.password");
		secureProperties.add("cs.mirrorpassword");
	}
	
	/**
	 * Properties that needs to be saved in KS while running the save() method.
	 */
	private Map<String, String> toBeSavedProperties = new HashMap<String, String>();
	
	/**
	 * Builder to build from individual property
	 */
	public static class SecurePropertiesBuilder {
		
		/**
		 * Defaults to read-only, so a builder on which modify() is never called yields a
		 * SecureReadOnlyProperties.
		 */
		private boolean readOnly = true;
		/**
		 * The empty string means no path was given, and build then skips loading.
		 */
		private String propertyFilePath = "";
		private static SecurePropertiesFactory securePropertiesFactory = SecurePropertiesFactory.INSTANCE;
		
		public boolean isReadOnly() {
			return readOnly;
		}
		
		
		/**
		 * Marks the Secure Property Instance to be read only and changes are not allowed.
		 * 
		 * @return Builder
		 */
		public SecurePropertiesBuilder readOnly() {
			readOnly = true;	
			return this;
		}
		
		/**
		 * Marks the Secure Property Instance to be modifiable and changes can be saved.
		 * 
		 * @return Builder
		 */
		public SecurePropertiesBuilder modify() {
			readOnly = false;	
			return this;
		}
		
		/**
		 * Sets the property file to be loaded when the secure property instance is built.
		 * If the property file path is not set, the caller has to explicitly call the load method to pass the file path and load it.
		 * 
		 * @param propertyFilePath
		 * 		Property file to be loaded
		 * @return Builder
		 */
		public SecurePropertiesBuilder forPropertyFile(final String propertyFilePath) {
			this.propertyFilePath = propertyFilePath;
			return this;
		}
		
		/**
		 * Build and return specific object of Secure Property based on request
		 * 
		 * @return SecureProperties
		 * 		Object of type SecureProperties initialized with specific properties.
		 */
		public SecureProperties build() {
			// The subclass chosen here decides whether setProperty and save on normal keys work or
			// throw UnsupportedOperationException.
			final SecureProperties sc = securePropertiesFactory.
											createSecureProperties(isReadOnly() ? SecurePropertiesFactory.SecurePropertiesType.READ_ONLY : SecurePropertiesFactory.SecurePropertiesType.MODIFIABLE);
			//if empty then load need to be explicitly invoked 
			if (!"".equalsIgnoreCase(propertyFilePath)) {
				sc.load(propertyFilePath);
			}
			return sc;
		}
		
		
	}
	
	public static SecurePropertiesBuilder newBuilder() {
		return new SecurePropertiesBuilder();
	}
	
	/**
	 * Method to load the property file and read
	 * 
	 * @param propertyFilePath
	 */
	public abstract void load(final String propertyFilePath);
	
	/**
	 * Method to return the property map
	 * @return Map 
	 */
	public abstract Map getMap();
	
	/**
	 * Method to get the normal (non secure) Property
	 * 
	 * @param key
	 * @return String
	 */
	abstract String getNormalProperty(final String key);
	
	/**
	 * Method to set the normal (non secure) Property
	 * 
	 * @param key
	 * @param value
	 */
	abstract void setNormalProperty(final String key, final String value);
	
	/**
	 * To be used only for Modifiable.
	 */
	abstract void saveProperties();
	
	/**
	 * Method to get the secure property from Key Store
	 * 
	 * @param key
	 * @return String
	 */
	private String readKeyStore(final String key) {
		return new String(SecureUtility.INSTANCE.getPasswordOfUserKey(key));
	}
	
	/**
	 * Method to set the secure property to Key Store
	 * 
	 * @param key
	 * @param value
	 */
	private void writeKeyStore(final String key, final String value) {
		SecureUtility.INSTANCE.saveCredentials(key, key, value.toCharArray());
	}
	
	/**
	 * Sensitive keys never reach the subclass, so a value for such a key written in the property
	 * file is not returned here.
	 */
	public String getProperty(final String key) {
		if (secureProperties.contains(key)) {
			return readKeyStore(key);
		}
		else {
			return getNormalProperty(key);
		}
	}
	
	/**
	 * Sensitive values are not written at once: a later value for the same key replaces the
	 * buffered one, and nothing reaches the key store until save.
	 */
	public void setProperty(final String key, final String value) {
		if (!secureProperties.contains(key)) {
			setNormalProperty(key ,value);
		}
		else {
			toBeSavedProperties.put(key, value);
		}
	}
	
	/**
	 * The buffer is emptied before saveProperties runs, so on a read-only instance the key store
	 * writes still happen and are not repeated when saveProperties throws.
	 */
	public void save() {
		//Save the properties to be updated in KS.
		for(final Map.Entry entry : toBeSavedProperties.entrySet()) {
			writeKeyStore(((String)entry.getKey()), ((String)entry.getValue()));
		}
		toBeSavedProperties.clear();
		saveProperties();
	}
}
