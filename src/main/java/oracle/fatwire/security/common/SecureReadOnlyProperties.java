/*
 * Backs the non-sensitive properties with a java.util.Properties table that load fills once. Reads
 * go to that table, while setNormalProperty and saveProperties always throw
 * UnsupportedOperationException. Through SecureProperties, then, only sensitive keys can be set,
 * and save still flushes those before it throws.
 */
package oracle.fatwire.security.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Read-only properties. Setting and saving properties is not allowed.
 * 
 */
public class SecureReadOnlyProperties extends SecureProperties {
	
	private Properties properties = new Properties();
	
	@Override
	public void load(final String propertyFilePath) {
		FileInputStream propertyFileStream = null;
		try {
			propertyFileStream = new FileInputStream(propertyFilePath);
			// When the file is missing or unreadable the error is only printed and the table stays
			// empty, so every normal lookup returns null.
			properties.load(propertyFileStream);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			if (propertyFileStream != null) {
				try {
					propertyFileStream.close();
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public Map getMap() {
		// Returns the live Properties table, which is itself a Map, so changes made through it are
		// seen by getNormalProperty.
		return properties;
	}
	
	/*
	 * (non-Javadoc)
	 * @see oracle.fatwire.security.common.SecureProperties#setNormalProperty(String, String)
	 */
	@Override
	void setNormalProperty(final String key, final String value) {
		throw new UnsupportedOperationException("Read only Properties. Set not allowed");
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.fatwire.security.common.SecureProperties#saveProperties()
	 */
	@Override
	void saveProperties() {
		throw new UnsupportedOperationException("Read only Properties. Save not allowed");
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.fatwire.security.common.SecureProperties#getNormalProperty(String)
	 */
	@Override
	String getNormalProperty(final String key) {
		return properties.getProperty(key);
	}
	

}
