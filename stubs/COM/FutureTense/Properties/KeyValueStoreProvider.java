/*
 * Stand-in for the host content server's settings store provider (the host is not here). The
 * store reads the properties file named by the system property "kvstore.file", or else the
 * bootstrap ini in the folder named by "oracle.wcsites.sitecapture.config"; a system property of
 * the same name overrides a key of the file, so the crawler root the store gives is the system
 * property the web application reads.
 */
package COM.FutureTense.Properties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

public class KeyValueStoreProvider {

	public static final String FILE_PROPERTY = "kvstore.file";

	private static final String BOOTSTRAP_INI = "wcs_sitecapture_properties_bootstrap.ini";

	public static KeyValueStore getStore() {
		final Properties file = new Properties();
		final File f = settingsFile();
		if (f != null && f.isFile()) {
			try (InputStream in = Files.newInputStream(f.toPath())) {
				file.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + f, e);
			}
		}
		return new KeyValueStore() {
			@Override
			public Object getValue(String key) {
				return System.getProperty(key, file.getProperty(key));
			}

			@Override
			public Object getValue(String key, Object defaultValue) {
				return containsKey(key) ? getValue(key) : defaultValue;
			}

			@Override
			public boolean containsKey(String key) {
				return getValue(key) != null;
			}
		};
	}

	public static KeyValueStore getSimplifiedStore() {
		return getStore();
	}

	public static boolean isStoreReady() {
		return true;
	}

	private static File settingsFile() {
		if (System.getProperty(FILE_PROPERTY) != null) {
			return new File(System.getProperty(FILE_PROPERTY));
		}
		String config = System.getProperty("oracle.wcsites.sitecapture.config");
		return config == null ? null : new File(config, BOOTSTRAP_INI);
	}
}
