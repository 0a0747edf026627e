/*
 * Gives one crawl configuration exclusive use of a lock file and runs a task while holding it.
 * Exclusivity is checked first inside the JVM through a static map keyed by absolute path, then
 * across processes through an NIO file lock. execute pairs lock and unlock in try/finally, and
 * unlock is written so it can follow an attempt that failed part way.
 */
package com.ralbevex.crawler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Locks a "lockFile" with a file lock, and guards it within this JVM by its
 * absolute path. If no other process is running for the configuration, a
 * lockfile left behind may be deleted manually.
 */
public final class LockFunction {

	final static Log log = LogFactory
			.getLog("oracle.wcsites.sitecapture.LockFunction");
	private final File lockFile;
	private FileChannel channel = null;
	private FileLock lock = null;
	// true once this instance owns the JVM-wide entry for the lock file
	private boolean registered = false;
	/**
	 * Shared by all instances. putIfAbsent makes the check and claim atomic, so a second attempt
	 * in this JVM fails with CannotLockException before it reaches the file lock.
	 */
	static ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<String, Object>();

	public LockFunction(File lockFile) {
		this.lockFile = lockFile;
	}

	public void execute(Callable<?> callable) throws Exception {
		try {
			lock();
			callable.call();
		} finally {
			unlock();
		}
	}

	public void lock() throws CannotLockException, IOException {

		if (locks.putIfAbsent(lockFile.getAbsolutePath(), new Object()) != null) {
			throw new CannotLockException(lockFile
					+ " was already locked by this JVM.");
		}
		// This is set only after this instance has won the map entry, so unlock never removes an
		// entry that belongs to another instance.
		registered = true;

		lockFile.getParentFile().mkdirs();
		lockFile.createNewFile();

		if (log.isDebugEnabled()) {
			log.debug("Trying to lock " + lockFile.getAbsolutePath());
		}

		// Opening the stream truncates any earlier contents. tryLock returns null at once, rather
		// than waiting, when another process holds the lock.
		channel = new FileOutputStream(lockFile).getChannel();
		lock = channel.tryLock();
		if (lock == null) {
			throw new CannotLockException(
					"Can not lock the file at '"
							+ lockFile.getAbsolutePath()
							+ "' If there is NO other process running for this configuration you may want to delete the lockfile '"
							+ lockFile + "' manually.");
		}
		log.debug("lock: " + lock.toString());
		log.debug("lock: " + lock.hashCode());
		log.debug("shared: " + lock.isShared());
		log.debug("valid: " + lock.isValid());

		// Once locked, the file holds the current time in milliseconds, written as decimal text.
		channel
				.write(ByteBuffer.wrap(Long.valueOf(System.currentTimeMillis())
						.toString().getBytes()));
		if (log.isDebugEnabled()) {
			log.debug("Got locky for " + lockFile.getAbsolutePath());
		}

	}

	/**
	 * The order of steps is: release the lock, drop this instance's map entry, close the channel,
	 * and then delete the file only if a lock was obtained. A failed attempt therefore leaves
	 * another process's lock file in place. Each step catches its own exception so that later
	 * steps still run.
	 */
	public void unlock() {
		try {
			if (lock != null)
				lock.release();
		} catch (Exception e2) {
			log.warn(e2.getMessage());
		}

		if (registered) {
			locks.remove(lockFile.getAbsolutePath());
			registered = false;
		}

		try {
			if (channel != null) {
				channel.close();
			}
		} catch (Exception e1) {
			log.warn(e1.getMessage());
		}

		try {
			if (lock != null) {
				lockFile.delete();
			}
		} catch (Exception e2) {
			log.warn(e2.getMessage());
		}
	}

}
