/*
 * Contract for running a named action on a payload with given security keys.
 */
package com.ralbevex.security.common;

public interface IHandshakeExecutor {
	boolean execute(String action, Object payload, SecurityKeys securityKeys);
}
