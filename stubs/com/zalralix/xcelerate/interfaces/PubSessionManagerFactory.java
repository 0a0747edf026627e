/*
 * Stand-in for the host content server's publish sessions (the host is not here). Not played yet.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public class PubSessionManagerFactory {

	public static IPubSessionManager make(ICS ics) {
		return new IPubSessionManager() {
			public String createPendingSession(String kind, String user, String target) {
				throw new UnsupportedOperationException("not played by the stand-in");
			}

			public IPubSession getSession(String id) {
				throw new UnsupportedOperationException("not played by the stand-in");
			}

			public IPubSession[] decorateSessions(IPubSession[] sessions) {
				throw new UnsupportedOperationException("not played by the stand-in");
			}
		};
	}
}
