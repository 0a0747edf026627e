/*
 * Keeps non-sensitive properties in a commons-configuration PropertiesConfiguration. Its layout
 * object records the file's comments and line order, so a save writes the same file back with
 * those kept. load remembers the path and fills the configuration, setNormalProperty edits it in
 * memory only, and saveProperties rewrites the remembered file, so load must run before any save.
 */
package oracle.fatwire.security.common;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;

/**
 * Modifiable properties. Changes are written back to the loaded property file on save.
 * 
 */
public class SecureModifiableProperties  extends SecureProperties {
	

	private PropertiesConfiguration pc = new PropertiesConfiguration();
	private PropertiesConfigurationLayout layout = new PropertiesConfigurationLayout();
	private String propertyFile = "";
	
	@Override
	public void load(final String propertyFilePath) {
		try {
			propertyFile = propertyFilePath;
			// A failure here is only printed, which leaves the configuration empty and
			// propertyFile cleared.
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(propertyFilePath))) {
				layout.load(pc, reader);
			}
		}
		catch (Exception e) {
			propertyFile = "";
			e.printStackTrace();
		}
	}

	@Override
	public Map getMap() {
		return null;
	}

	@Override
	String getNormalProperty(final String key) {
		return (String)pc.getProperty(key);
	}

	@Override
	void setNormalProperty(final String key, final String value) {
		pc.setProperty(key, value);
	}
	
	@Override
	void saveProperties() {
		try {
			try (FileWriter writer = new FileWriter(propertyFile)) {
				layout.save(pc, writer);
			}
		}
		catch (Exception e) {
			throw new RuntimeException("Unable to save the property file " + propertyFile, e);
		}
	}

}
