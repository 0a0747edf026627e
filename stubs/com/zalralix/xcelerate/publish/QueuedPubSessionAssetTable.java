/*
 * Stand-in for the host content server's assets of queued publish sessions (the host is not
 * here). Not played yet.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

public class QueuedPubSessionAssetTable {

	private final ICS ics;

	public QueuedPubSessionAssetTable(ICS ics) {
		this.ics = ics;
	}

	public int getAssetCount(long queuedSessionId) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public int getAssetDepsCount(long queuedSessionId) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
