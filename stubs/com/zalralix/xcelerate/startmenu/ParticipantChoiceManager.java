/*
 * Stand-in for the host content server's participants named by start menu items (the host is not
 * here): the column participants of the item's StartMenuItems row, role:userid separated by ','.
 */
package com.zalralix.xcelerate.startmenu;

import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IParticipantList;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.workflow.Participants;

public class ParticipantChoiceManager {

	private final ICS ics;

	public ParticipantChoiceManager(ICS ics) {
		this.ics = ics;
	}

	public IParticipantList getParticipants(String startMenuId) throws AssetException {
		List<String> rows = startMenuId.matches("\\d+") ? LocalICS.column(LocalICS.sql(ics,
				"SELECT participants FROM StartMenuItems WHERE id=?", Long.valueOf(startMenuId)), "participants") : null;
		if (rows == null || rows.isEmpty())
			throw new AssetException("No start menu item " + startMenuId);
		final Participants required = new Participants();
		for (String p : rows.get(0) == null ? new String[0] : rows.get(0).split(",")) {
			String[] roleUser = p.split(":");
			required.addParticipant(roleUser[0].trim(), roleUser[1].trim());
		}
		return new IParticipantList() {
			public IParticipants getRequired() {
				return required;
			}
		};
	}
}
