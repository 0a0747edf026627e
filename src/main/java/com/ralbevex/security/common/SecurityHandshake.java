/*
 * Runs a short key exchange for each request. generateRSA creates an RSA pair under a random id
 * and returns the id with the public key. generateAES decrypts a client salt with the private key
 * and derives AES keys from it. serviceRequest then passes those keys to an executor and drops the
 * entry once the executor succeeds. All entries live in one static map shared by every instance
 * and guarded by synchronizing on it, while a daemon timer started by initalize purges entries
 * past their expiration.
 */
package com.ralbevex.security.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import oracle.security.crypto.core.PublicKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handshake service: an RSA key pair is handed out per request, the client
 * returns an encrypted salt from which AES session keys are derived and used
 * to service the request.
 */
public class SecurityHandshake {

	/** Private cache entry for login handshake. */
	private class KeyCache {

		/** Expiration time for this entry */
		private long expiration;

		/** Public/private key pair */
		private SecurityKeys keyPair;

		/** Symetric keys for login */
		private SecurityKeys symKeys;

		/** Ctor to set keys */
		public KeyCache(long expiration, SecurityKeys keyPair) {
			this.expiration = expiration;
			this.keyPair = keyPair;
		}

		/**
		 * @return the expiration
		 */
		public long getExpiration() {
			return expiration;
		}

		/**
		 * @param expiration
		 *            the expiration to set
		 */
		public void setExpiration(long expiration) {
			this.expiration = expiration;
		}

		/**
		 * @return the keyPair
		 */
		public SecurityKeys getKeyPair() {
			return keyPair;
		}

		/**
		 * @param symKeys the symKeys to set
		 */
		public void setSymKeys(SecurityKeys symKeys) {
			this.symKeys = symKeys;
		}

		/**
		 * @return the symKeys
		 */
		public SecurityKeys getSymKeys() {
			return symKeys;
		}
	}

	/** Common logging package */
	private static Log log = LogFactory.getLog(SecurityHandshake.class);

	/** Security cryptographic handler, replaceable through setCrypto */
	private SecurityCrypto crypto = new OracleSecurityCrypto();

	/**
	 * @return the crypto
	 */
	public SecurityCrypto getCrypto() {
		return crypto;
	}

	/**
	 * @param crypto
	 *            the crypto to set
	 */
	public void setCrypto(SecurityCrypto crypto) {
		this.crypto = crypto;
	}

	/** Single instance cache for all users requesting a get */
	private static HashMap<String, KeyCache> keyStore = new HashMap<String, KeyCache>();

	/** Timer clean up task */
	private Timer timer;

	/** TImer interval in milliseconds */
	private static final int CLEANUP_INTERVAL = 60 * 1000;

	/** Interval for expiring keys */
	private static final int EXPIRATION = 25 * 1000;

	/*
	 * Stop the cleanup timer and clear all cached entries
	 */
	public void destroy() {
		// Because the map is static, destroy on one instance clears entries created through every
		// instance.
		if (timer != null) {
			timer.cancel();
		}
		keyStore.clear();
	}

	/*
	 * Start the cleanup timer
	 */
	public void initalize() throws Exception {
		// Daemon timer, so it does not keep the JVM alive; the first purge runs 60 seconds after
		// start and then every 60 seconds.
		timer = new Timer(true);
		TimerTask mtTimerTask = new CacheTimerTask();
		timer.schedule(mtTimerTask, CLEANUP_INTERVAL, CLEANUP_INTERVAL);
	}

	/**
	 * Conditionally log based upon whether or not it's enabled.
	 * 
	 * @param message
	 *            message to display
	 */
	public void trace(String message) {
		if (log.isTraceEnabled())
			log.trace(message);
	}

	/**
	 * Generate a new RSA key pair cache item. If successful return the public
	 * key and an instance UUID.
	 * 
	 * @return String of instance UUID and encoded public key separated by a
	 *         tab, null on error
	 */
	public String generateRSA() {
		String rsaResult = null;
		try {
			// generate keypair for the certificate presentation
			SecurityKeys keyPair = this.crypto.generateSecretKey("RSA");

			// lets now stage this item in the key store
			String tokenId = UUID.randomUUID().toString();
			// Entries expire 25 seconds after creation. With a 60-second sweep, an entry can
			// survive up to about 85 seconds, and nothing else in this class checks expiration.
			KeyCache cacheItem = new KeyCache(System.currentTimeMillis()
					+ EXPIRATION, keyPair);
			synchronized (keyStore) {
				keyStore.put(tokenId, cacheItem);
			}

			// now create a hex string to return the public keys as an instance
			// token
			PublicKey publicKey = (PublicKey) keyPair.getPublicKey();
			// The public key's encoded bytes become a hex string through fromHex, and the result
			// is the id, a tab, then that hex key.
			String encoded = this.crypto.fromHex(publicKey.getEncoded());
			trace("created PKI keyset id=" + tokenId);
			rsaResult = tokenId + "\t" + encoded;
		} catch (Exception e) {
			// On failure null is returned; an entry already stored remains until the timer purges
			// it.
			trace("Create RSA error " + e);
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return rsaResult;
	}

	/**
	 * Retrieve the client provided salt, decrypt it with the private key and
	 * derive the AES session keys for the existing token instance ID.
	 * 
	 * @param identity
	 *            instances value
	 * @param encoded
	 *            salt encryption value
	 * @return boolean false if there is problem in the token
	 */
	public boolean generateAES(String identity, String encoded) {
		boolean result = false;
		if (isValid(identity) && isValid(encoded)) {
			KeyCache cache = null;
			// Only the lookup holds the lock; the key derivation below runs outside it.
			synchronized (keyStore) {
				cache = keyStore.get(identity);
			}

			// found token, derive and set the AES encryption keys
			if (cache != null) {
				try {
					// The client sends the RSA-encrypted salt as hex. It is turned into bytes,
					// decrypted with the entry's private key, and the clear salt seeds the AES
					// keys. A second call for the same id replaces the earlier AES keys.
					byte[] magicSalt = this.crypto.toHex(encoded);
					byte[] cryptSalt = this.crypto.decrypt(magicSalt, cache
							.getKeyPair().getPrivateKey());
					SecurityKeys aesKeys = this.crypto.generateSecretKey("AES",
							cryptSalt);
					cache.setSymKeys(aesKeys);
					result = true;
				} catch (Exception ex) {
					trace("Set AES security error" + ex);
					if (log.isDebugEnabled()) {
						ex.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Delete an instance and if successful return true.
	 * 
	 * @param identity
	 *            token instance to delete
	 * @return boolean true if all okay
	 */
	public boolean delete(String identity) {
		boolean result = false;
		if (isValid(identity)) {
			synchronized (keyStore) {
				if (keyStore.containsKey(identity)) {
					keyStore.remove(identity);
					result = true;
					trace("removed cache item id=" + identity + " [delete]");
				}
			}
		}
		return result;
	}

	/**
	 * Change the expiration time for an instance.
	 * 
	 * @param identity
	 *            identity instance to change
	 * @param expiration
	 *            long value to change
	 * @return boolean true if all okay
	 */
	public boolean expiration(String identity, long expiration) {
		boolean result = false;
		if (isValid(identity)) {
			synchronized (keyStore) {
				if (keyStore.containsKey(identity)) {
					// Expiration is an absolute time in milliseconds compared with
					// System.currentTimeMillis; zero or less exempts the entry from the timer
					// purge.
					keyStore.get(identity)
							.setExpiration(expiration);
					result = true;
					trace("changed cache item id=" + identity + " expiration="
							+ expiration);
				}
			}
		}
		return result;
	}

	/**
	 * Process a request using the symmetric keys of an instance. The executor
	 * is called with the token/cache instance identifier, the user object and
	 * the symmetric keys. On return of true the instance key is removed.
	 * 
	 * @param identity
	 *            instance token that is to be executed to return symmetric
	 *            keys.
	 * @param userObject
	 *            object passed to the executor
	 * @param iExec
	 *            interface for executing the request.
	 * @return boolean result of the executor, false if the instance or its
	 *         symmetric keys are not found
	 */
	public boolean serviceRequest(String identity, Object userObject,
			IHandshakeExecutor iExec) {
		boolean result = false;
		if (isValid(identity) && userObject != null) {
			KeyCache cache = null;
			synchronized (keyStore) {
				cache = keyStore.get(identity);
				if (cache != null && cache.getSymKeys() != null) {
					keyStore.remove(identity);
				} else {
					cache = null;
				}
			}

			// call the executor and on true remove the instance
			if (cache != null && cache.getSymKeys() != null) {
				// The entry is taken out under the lock before the executor runs outside it. A
				// true result consumes the entry, so its keys serve one successful request; on
				// false the entry is put back for another attempt until it is purged.
				try {
					result = iExec.execute(identity, userObject, cache.getSymKeys());
				} finally {
					if (!result) {
						synchronized (keyStore) {
							keyStore.put(identity, cache);
						}
					}
				}
				if (result) {
					trace("removed cache item id=" + identity + " [login]");
				}
			}
		}
		return result;
	}

	/**
	 * Return true if a valid string is given.
	 * 
	 * @param str
	 * @return boolean true if the string is valid non empty and non null
	 */
	private boolean isValid(String str) {
		return (str != null && str.length() > 0);
	}

	/** Timer clean up task to purge expired items */
	final public class CacheTimerTask extends TimerTask {
		@Override
		public void run() {
			synchronized (keyStore) {
				// Holds the map lock on the timer thread. Expired ids are collected first and
				// removed after the loop, because removing while iterating the entry set would
				// throw ConcurrentModificationException.
				ArrayList<String> deletes = new ArrayList<String>();

				// iterate over all stores items concealed in the cache and
				// remove ones that have expired
				Set<Map.Entry<String, KeyCache>> items = keyStore.entrySet();
				for (Map.Entry<String, KeyCache> item : items) {
					KeyCache cache = item.getValue();
					// An entry made at time T with the default expiry is removed by the first
					// sweep at or after T + 25000 ms.
					if (cache.getExpiration() > 0
							&& cache.getExpiration() <= System
									.currentTimeMillis()) {
						deletes.add(item.getKey());
					}
				}

				// delete all the items that are now expired
				for (String keyName : deletes) {
					keyStore.remove(keyName);
					trace("removed cache item id=" + keyName + " [timer]");
				}
			}
		}
	}
}
