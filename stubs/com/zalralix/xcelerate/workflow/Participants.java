/*
 * Stand-in for the host content server's workflow participants (the host is not here): user ids
 * by role.
 */
package com.zalralix.xcelerate.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zalralix.xcelerate.interfaces.IParticipants;

public class Participants implements IParticipants {

	private final Map<String, List<String>> byRole = new LinkedHashMap<String, List<String>>();

	public void addParticipant(String role, String userId) {
		byRole.computeIfAbsent(role, r -> new ArrayList<String>()).add(userId);
	}

	/** The user ids by role, for the workflow engine. */
	Map<String, List<String>> byRole() {
		return byRole;
	}
}
