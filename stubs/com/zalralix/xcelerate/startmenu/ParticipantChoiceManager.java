/*
 * Stand-in for the host content server's participants named by start menu items (the host is not
 * here). Not played yet.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IParticipantList;

public class ParticipantChoiceManager {

	private final ICS ics;

	public ParticipantChoiceManager(ICS ics) {
		this.ics = ics;
	}

	public IParticipantList getParticipants(String startMenuId) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
