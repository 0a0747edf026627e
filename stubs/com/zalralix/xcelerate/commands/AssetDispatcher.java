/*
 * Stand-in for the host content server's asset commands (the host is not here). Not played yet.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class AssetDispatcher {

	public static void Load(ICS ics, FTValList args) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public static void List(ICS ics, FTValList args) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
