/*
 * Unchecked exception for a crawl that could not get its exclusive lock, either because this JVM
 * already holds the same lock path or because another process holds the file lock. Because it
 * extends RuntimeException, it can pass through methods such as Callable.call without being
 * declared.
 */
package com.ralbevex.crawler;

/**
 * StaticCrawler.startCrawl catches this type before its general Exception handler and rethrows a
 * new instance carrying only "Lock Error", so callers never see the original message or cause.
 */
public class CannotLockException extends RuntimeException {

	private static final long serialVersionUID = -5170699958345609548L;


	/**
	 * Constructs a new exception with the specified detail message.
	 * 
	 * @param msg
	 *            the detail message
	 */

	public CannotLockException(String msg) {
super(msg);
	}

	
	/**
	 * Constructs a new exception with the specified cause and a detail message
	 * of <tt>(cause==null ? null : cause.toString())</tt> (which typically
	 * contains the class and detail message of <tt>cause</tt>).
	 * 
	 * @param cause
	 *            the cause (which is saved for later retrieval by the
	 *            {@link #getCause()} method). (A <tt>null</tt> value is
	 *            permitted, and indicates that the cause is nonexistent or
	 *            unknown.)
	 */

	public CannotLockException(Throwable cause) {
super(cause);
	}

	
	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * 
	 * <p>
	 * Note that the detail message associated with <code>cause</code> is
	 * <i>not</i> automatically incorporated into this exception's detail
	 * message.
	 * 
	 * @param message
	 *            the detail message (which is saved for later retrieval by the
	 *            {@link #getMessage()} method).
	 * @param cause
	 *            the cause (which is saved for later retrieval by the
	 *            {@link #getCause()} method). (A <tt>null</tt> value is
	 *            permitted, and indicates that the cause is nonexistent or
	 *            unknown.)
	 */

	public CannotLockException(String message, Throwable cause) {
super(message,cause);
	}


}
