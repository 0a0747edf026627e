/*
 * Stand-in for the host content server's publishing destination (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IPubTarget {

	/** Copies the destination's fields into variables named prefix + field. */
	void scatter(ICS ics, String prefix);
}
