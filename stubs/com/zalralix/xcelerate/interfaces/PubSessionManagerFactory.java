/*
 * Stand-in for the host content server's publish sessions (the host is not here): rows of
 * PubSession; a pending session has status 6 (see SessionTable.Status).
 */
package com.zalralix.xcelerate.interfaces;

import java.sql.Timestamp;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public class PubSessionManagerFactory {

	public static IPubSessionManager make(final ICS ics) {
		return new IPubSessionManager() {
			public String createPendingSession(String kind, String user, String target) {
				String id = ics.genID(true);
				LocalICS.sql(ics, "INSERT INTO PubSession (id, kind, targetid, username, status, createddate) "
						+ "VALUES (?, ?, ?, ?, 6, ?)", Long.valueOf(id), kind, Long.valueOf(target), user,
						new Timestamp(System.currentTimeMillis()));
				return id;
			}

			public IPubSession getSession(String id) throws AssetException {
				IList row = LocalICS.sql(ics, "SELECT * FROM PubSession WHERE id=?", Long.valueOf(id));
				if (row == null || !row.hasData())
					throw new AssetException("No publish session " + id);
				return session(row, null);
			}

			/** The sessions with the names of their destinations. */
			public IPubSession[] decorateSessions(IPubSession[] sessions) throws AssetException {
				IPubSession[] decorated = new IPubSession[sessions.length];
				for (int i = 0; i < sessions.length; i++) {
					IList row = LocalICS.sql(ics, "SELECT s.*, t.name AS targetname FROM PubSession s LEFT JOIN PubTarget t "
							+ "ON t.id=s.targetid WHERE s.id=?", Long.valueOf(sessions[i].getID()));
					decorated[i] = session(row, LocalICS.column(row, "targetname").get(0));
				}
				return decorated;
			}
		};
	}

	private static IPubSession session(IList row, final String targetName) {
		final String id = value(row, "id"), status = value(row, "status");
		final String start = value(row, "startdate"), end = value(row, "enddate");
		return new IPubSession() {
			public String getID() {
				return id;
			}

			public int getStatus() {
				return Integer.parseInt(status);
			}

			public String getStartDate() {
				return start;
			}

			public String getEndDate() {
				return end;
			}

			public String getTargetName() {
				return targetName;
			}
		};
	}

	private static String value(IList row, String column) {
		List<String> values = LocalICS.column(row, column);
		return values.get(0);
	}
}
