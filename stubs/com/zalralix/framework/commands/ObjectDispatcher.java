/*
 * Stand-in for the host content server's revision tracking commands (the host is not here). Not
 * played yet.
 */
package com.zalralix.framework.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class ObjectDispatcher {

	public static void CheckOut(ICS ics, FTValList args) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public static void UndoCheckOut(ICS ics, FTValList args) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public static void CheckIn(ICS ics, FTValList args) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
