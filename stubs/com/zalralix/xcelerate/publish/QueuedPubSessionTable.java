/*
 * Stand-in for the host content server's queue of publish sessions (the host is not here). Not
 * played yet.
 */
package com.zalralix.xcelerate.publish;

import java.util.List;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;

public class QueuedPubSessionTable {

	private final ICS ics;

	public QueuedPubSessionTable(ICS ics) {
		this.ics = ics;
	}

	/** Queues the session; answers its queue id. */
	public Long insert(QueuedPubSession session) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	/** The oldest pending session, or null. */
	public QueuedPubSession getNextPendingSession() {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public QueuedPubSession getSession(long id) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public List<QueuedPubSession> getSessions(String username, long siteId) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public List<QueuedPubSession> getPendingSessions(AssetId asset) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
