/*
 * Stand-in for the host content server's object catalog (the host is not here). Not played yet.
 */
package com.zalralix.framework.objects;

import COM.FutureTense.Interfaces.ICS;

public class ObjectCatalog {

	/** Commits (checks in) the object; answers errno. */
	public static int Commit(ICS ics, String type, String id, String annotation, boolean keepCheckedOut) {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
