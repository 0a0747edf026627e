/*
 * Stand-in for the host content server's publish sessions (the host is not here). Not played yet.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

public class SessionTable {

	/** A publish session's status. */
	public enum Status {
		NONE, RUNNING, DONE, INITIALIZED, NOTSTARTED, CANCELLED, PENDING
	}

	private final ICS ics;

	public SessionTable(ICS ics) {
		this.ics = ics;
	}

	public static Status intToStatus(int code) {
		return Status.values()[code];
	}

	public void changeSessionStatus(String sessionId, Status status) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public void changeSessionStartDate(String sessionId) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public int getSessionStatus(String sessionId) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	/** When the asset was last published to the destination (yyyy-MM-dd HH:mm:ss), or null. */
	public String getLastPublishDate(String destinationId, String type, String id) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
