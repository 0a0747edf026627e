/*
 * Stand-in for the host A/B test API's variant: its name and its changed fields and slots (the host is not here), kept as JSON in the
 * test asset.
 */
package com.ralbevex.abtest.beans;

import java.util.ArrayList;
import java.util.List;

public class SingleVariant {

	private String name;
	private List<SingleDiff> diffs = new ArrayList<SingleDiff>();
	private List<SingleSlot> slots = new ArrayList<SingleSlot>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SingleDiff> getDiffs() {
		return diffs;
	}

	public void setDiffs(List<SingleDiff> diffs) {
		this.diffs = diffs;
	}

	public List<SingleSlot> getSlots() {
		return slots;
	}

	public void setSlots(List<SingleSlot> slots) {
		this.slots = slots;
	}
}
