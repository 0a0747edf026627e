/*
 * Stand-in for the host content server's database settings (the host is not here): dates keep
 * their milliseconds.
 */
package com.ralbevex.cs.core.db;

public class Util {

	public static final boolean USEMILLISECONDS = true;
}
