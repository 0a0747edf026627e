/*
 * Stand-in for the host content server's session (the host is not here): it hands out the
 * managers of its page context by interface name.
 */
package com.ralbevex.system;

public interface Session {

	/** The manager of that interface name, made once per session; null for an unknown name. */
	Object getManager(String className);
}
