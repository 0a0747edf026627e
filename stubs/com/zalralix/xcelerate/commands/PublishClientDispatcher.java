/*
 * Stand-in for the host content server's publishing commands (the host is not here). Not played
 * yet.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.Batch.IClient;

public class PublishClientDispatcher {

	public static IClient GetClient(ICS ics) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public static void Publish(ICS ics, FTValList args) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
