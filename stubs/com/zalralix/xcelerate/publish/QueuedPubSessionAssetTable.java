/*
 * Stand-in for the host content server's assets of queued publish sessions (the host is not
 * here): the rows of QueuedPubSessionAsset, queued assets having no parent, dependencies one.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

public class QueuedPubSessionAssetTable {

	private final ICS ics;

	public QueuedPubSessionAssetTable(ICS ics) {
		this.ics = ics;
	}

	public int getAssetCount(long queuedSessionId) {
		return count("IS NULL", queuedSessionId);
	}

	public int getAssetDepsCount(long queuedSessionId) {
		return count("IS NOT NULL", queuedSessionId);
	}

	private int count(String parent, long queuedSessionId) {
		return Integer.parseInt(LocalICS.column(LocalICS.sql(ics, "SELECT COUNT(*) AS n FROM QueuedPubSessionAsset "
				+ "WHERE queueid=? AND parentid " + parent, queuedSessionId), "n").get(0));
	}
}
