/*
 * Stand-in for the host content server's publish sessions (the host is not here): rows of
 * PubSession, the status a code of Status (its ordinal), the assets each published rows of
 * PubSessionAssets.
 */
package com.zalralix.xcelerate.publish;

import java.sql.Timestamp;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

public class SessionTable {

	/** A publish session's status; the ordinal is its code. */
	public enum Status {
		DONE, RUNNING, FAILED, INITIALIZED, NOTSTARTED, CANCELLED, PENDING
	}

	private final ICS ics;

	public SessionTable(ICS ics) {
		this.ics = ics;
	}

	public static Status intToStatus(int code) {
		return Status.values()[code];
	}

	public void changeSessionStatus(String sessionId, Status status) {
		LocalICS.sql(ics, "UPDATE PubSession SET status=? WHERE id=?", status.ordinal(), Long.valueOf(sessionId));
	}

	public void changeSessionStartDate(String sessionId) {
		LocalICS.sql(ics, "UPDATE PubSession SET startdate=? WHERE id=?", new Timestamp(System.currentTimeMillis()),
				Long.valueOf(sessionId));
	}

	/** The session's status code; -1 when there is no such session. */
	public int getSessionStatus(String sessionId) {
		return LocalICS.column(LocalICS.sql(ics, "SELECT status FROM PubSession WHERE id=?", Long.valueOf(sessionId)),
				"status").stream().findFirst().map(Integer::valueOf).orElse(-1);
	}

	/** When the asset was last published to the destination (yyyy-MM-dd HH:mm:ss.SSS), or null. */
	public String getLastPublishDate(String destinationId, String type, String id) {
		return LocalICS.column(LocalICS.sql(ics, "SELECT MAX(s.enddate) AS lastdate FROM PubSession s "
				+ "JOIN PubSessionAssets a ON a.sessionid=s.id WHERE s.targetid=? AND s.status=0 AND a.assettype=? "
				+ "AND a.assetid=?", Long.valueOf(destinationId), type, Long.valueOf(id)), "lastdate").get(0);
	}
}
