/*
 * Stand-in for the host content server's description of an event's time pattern (the host is not
 * here): the pattern as it is written.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;

public class TimePatternInfo {

	public static String getDetailTable(ICS ics, String pattern) {
		return pattern;
	}
}
