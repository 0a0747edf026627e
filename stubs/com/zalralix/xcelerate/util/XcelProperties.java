/*
 * Stand-in for the host content server's application settings (the host is not here): the file
 * futuretense_xcel.ini in the ini folder (see LocalICS).
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;

public class XcelProperties {

	public static String getProperty(ICS ics, String name) {
		ics.LoadProperty("futuretense_xcel.ini");
		try {
			return ics.GetProperty(name);
		} finally {
			ics.RestoreProperty(false);
		}
	}
}
