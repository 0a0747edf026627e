/*
 * Stand-in for the host content server's delivery type of destinations (the host is not here).
 * Not played yet.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

public class DeliveryType {

	/** The delivery type whose field has that value, or null. */
	public static DeliveryType Load(ICS ics, String field, String value) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public String Get(String field) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
