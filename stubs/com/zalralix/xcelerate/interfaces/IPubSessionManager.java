/*
 * Stand-in for the host content server's publish sessions (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IPubSessionManager {

	/** Makes a pending session of that kind for the user and destination; answers its id. */
	String createPendingSession(String kind, String user, String target) throws AssetException;

	IPubSession getSession(String id) throws AssetException;

	/** The sessions with their destination names filled in. */
	IPubSession[] decorateSessions(IPubSession[] sessions) throws AssetException;
}
