/*
 * SecureUtility: per-user credentials saved, added and read under the instance's unique keys.
 */
package oracle.fatwire.security.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbevex.security.common.SecurityBasis;

import oracle.fatwire.security.exception.KeyAlreadyExistsException;

import org.junit.jupiter.api.Test;

class SecureUtilityTest {

	@Test
	void savesAddsAndReadsUserCredentials() throws Exception {
		SecureUtility utility = SecureUtility.INSTANCE;
		// An unknown key gives an empty array, not null.
		assertEquals(0, utility.getPasswordOfUserKey("test.user").length);

		assertTrue(utility.addCredentials("test.user", "alice", "first".toCharArray()));
		// Adding a key that already exists throws. Saving overwrites the existing entry and
		// returns true, but returns false for a null password.
		assertThrows(KeyAlreadyExistsException.class,
				() -> utility.addCredentials("test.user", "alice", "other".toCharArray()));
		assertTrue(utility.saveCredentials("test.user", "alice", "second".toCharArray()));
		assertFalse(utility.saveCredentials("test.user", "alice", null));

		// Only the last saved password is kept, along with the user name given with it.
		assertArrayEquals("second".toCharArray(), utility.getPasswordOfUserKey("test.user"));
		assertEquals("alice", utility.getPasswordInfoOfUserKey("test.user").get("username"));
		// The store keeps the entry under the prefixed key, so test.user is found as
		// sites-test.user.
		assertEquals("alice", SecurityBasis.getInstance().getCredentialStorage()
				.getCredential("sites-test.user").get("username"));
	}
}
