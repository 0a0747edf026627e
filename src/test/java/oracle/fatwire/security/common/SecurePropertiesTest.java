/*
 * SecureProperties from its builder: secret keys go to the credential store, the others to the
 * property file.
 */
package oracle.fatwire.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurePropertiesTest {

	@Test
	void keepsSecretsInTheCredentialStoreAndTheRestInTheFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("wcs.properties");
		Files.write(file, List.of("# settings", "oracle.wcsites.hostname=localhost"));

		// Only an instance built with modify() is used to save. The readOnly instance below is
		// built without it.
		SecureProperties modifiable = SecureProperties.newBuilder().modify().forPropertyFile(file.toString()).build();
		modifiable.setProperty("oracle.wcsites.hostname", "sites.test");
		modifiable.setProperty("oracle.wcsites.app.password", "s3cret");
		modifiable.save();
		String saved = Files.readString(file);
		assertTrue(saved.contains("# settings") && saved.contains("oracle.wcsites.hostname=sites.test"), saved);
		// The comment line and the new hostname are written to the file, while the password value
		// stays out of it.
		assertFalse(saved.contains("s3cret"), saved);

		// A fresh instance still returns the password, which the file does not hold, so the value
		// comes from the credential store.
		SecureProperties readOnly = SecureProperties.newBuilder().forPropertyFile(file.toString()).build();
		assertEquals("sites.test", readOnly.getProperty("oracle.wcsites.hostname"));
		assertEquals("s3cret", readOnly.getProperty("oracle.wcsites.app.password"));

		// Replacing the file with a directory of the same path makes the next save fail. That
		// failure must surface as a RuntimeException rather than pass silently.
		Files.delete(file);
		Files.createDirectory(file);
		modifiable.setProperty("oracle.wcsites.hostname", "lost.test");
		assertThrows(RuntimeException.class, modifiable::save, "a file that cannot be written is not reported as saved");
	}
}
