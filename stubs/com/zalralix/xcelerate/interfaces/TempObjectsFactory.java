/*
 * Stand-in for the host content server's temporary upload store (the host is not here). Not
 * played yet.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public class TempObjectsFactory {

	public static ITempObjects make(ICS ics) {
		return (id, variable, fileName) -> {
			throw new UnsupportedOperationException("not played by the stand-in");
		};
	}
}
