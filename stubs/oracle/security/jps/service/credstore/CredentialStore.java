/*
 * Stand-in for the platform's credential store (the library is not here): maps of credentials by
 * key. The store is the file named by the system property "credstore.file" (a serialized map of
 * map name -> key -> credential, read on every call and written after every change, so command-line
 * tools and a web application share it), or one store in memory for the whole JVM when the
 * property is unset. Setting a key that is already there, or deleting one that is not, is refused.
 */
package oracle.security.jps.service.credstore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import oracle.security.jps.JpsException;

public class CredentialStore {

	public static final String FILE_PROPERTY = "credstore.file";

	private static final HashMap<String, HashMap<String, Credential>> MEMORY = new HashMap<>();

	public Credential getCredential(String map, String key) throws JpsException {
		synchronized (MEMORY) {
			Map<String, Credential> credentials = load().get(map);
			return credentials == null ? null : credentials.get(key);
		}
	}

	public void setCredential(String map, String key, Credential credential) throws JpsException {
		synchronized (MEMORY) {
			HashMap<String, HashMap<String, Credential>> store = load();
			HashMap<String, Credential> credentials = store.computeIfAbsent(map, m -> new HashMap<>());
			if (credentials.containsKey(key)) {
				throw new JpsException("Credential for map " + map + " and key " + key + " already exists");
			}
			credentials.put(key, credential);
			save(store);
		}
	}

	public void deleteCredential(String map, String key) throws JpsException {
		synchronized (MEMORY) {
			HashMap<String, HashMap<String, Credential>> store = load();
			if (!store.containsKey(map) || store.get(map).remove(key) == null) {
				throw new JpsException("Credential for map " + map + " and key " + key + " does not exist");
			}
			save(store);
		}
	}

	public boolean containsMap(String map) throws JpsException {
		synchronized (MEMORY) {
			return load().containsKey(map);
		}
	}

	public CredentialMap getCredentialMap(String map) throws JpsException {
		synchronized (MEMORY) {
			Map<String, Credential> credentials = load().get(map);
			return new CredentialMap(credentials == null ? new TreeSet<>() : new TreeSet<>(credentials.keySet()));
		}
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, HashMap<String, Credential>> load() throws JpsException {
		String file = System.getProperty(FILE_PROPERTY);
		if (file == null) {
			return MEMORY;
		}
		if (!new File(file).isFile()) {
			return new HashMap<>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (HashMap<String, HashMap<String, Credential>>) in.readObject();
		} catch (Exception e) {
			throw new JpsException("Cannot read credential store " + file + ": " + e, e);
		}
	}

	private static void save(HashMap<String, HashMap<String, Credential>> store) throws JpsException {
		String file = System.getProperty(FILE_PROPERTY);
		if (file == null) {
			return;
		}
		// serialized in full before the file is opened, so a failure leaves the file as it was
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(store);
			out.close();
			Files.write(Paths.get(file), bytes.toByteArray());
		} catch (Exception e) {
			throw new JpsException("Cannot write credential store " + file + ": " + e, e);
		}
	}
}
