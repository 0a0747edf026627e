/*
 * Stand-in for the host content server's publishing destinations (the host is not here). Not
 * played yet.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public class PubTargetManagerFactory {

	public static IPubTargetManager make(ICS ics) {
		return new IPubTargetManager() {
			public IPubTarget loadID(String id) {
				throw new UnsupportedOperationException("not played by the stand-in");
			}

			public IPubTarget[] findMatching(String site, String deliveryType, boolean b1, boolean b2) {
				throw new UnsupportedOperationException("not played by the stand-in");
			}
		};
	}
}
