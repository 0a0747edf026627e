/*
 * Stand-in for the host content server's settings store (the host is not here): read access to
 * named settings.
 */
package COM.FutureTense.Properties;

public interface KeyValueStore {

	Object getValue(String key);

	Object getValue(String key, Object defaultValue);

	boolean containsKey(String key);
}
