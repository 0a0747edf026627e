/*
 * Builds a display row for a workflow assignment on an asset. The constructors store name,
 * description and type, each never null and with apostrophes replaced by &#39;, then derive the id
 * string and link flag from the asset. The assignment overload adds the assigner's comment as the
 * action to take, the assigner's name, and a due-days text.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.beans.entity.AssignmentBean;
import com.ralbevex.ui.util.GenericUtil;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class UIAssignmentBean {
	private ICS          ics;
	private String       id, name, type, description, actionToTake, assignedBy, dueDays;
	private boolean      fwlink;
	private AssetId      asset;

	/**
	 * Set up assignment bean from asset information only
	 * @param ics
	 * @param name
	 * @param description
	 * @param type
	 * @param asset
	 */
	public UIAssignmentBean(ICS ics, String name, String description, String type, AssetId asset) {
		// ics must be set before setAsset runs, because setAsset passes it to
		// GenericUtil.isSupported.
		this.ics = ics;
		setName(name);
		setDescription(description);
		setType(type);
		setAsset(asset);
	}

	/**
	 * Set up assignment bean from asset information and assignment
	 * @param ics
	 * @param name
	 * @param description
	 * @param type
	 * @param assignment
	 */
	public UIAssignmentBean(ICS ics, String name, String description, String type, AssignmentBean assignment) {
		// Id and link flag come from the assignment's own asset. Built from an asset alone, the
		// action, assigner and due-days fields stay null.
		this(ics, name, description, type, assignment.getAsset());
		setAssignment(assignment);
	}

	private void setAssignment(AssignmentBean assignment) {
		setActionToTake(assignment.getComment());
		// The assignment must carry an assigner, because getName is called on it directly.
		setAssignedBy(assignment.getAssigner().getName());
		setDueDays(assignment.getDueDate());
	}

	public AssetId getAsset() {
		return this.asset;
	}

	private void setAsset(AssetId asset) {
		this.asset = asset;
		setId(asset);
		setFwlink(GenericUtil.isSupported(ics, asset.getType()));
	}

	public boolean isFwlink() {
		return fwlink;
	}
	private void setFwlink(boolean link) {
		this.fwlink = link;
	}

	public String getId() {
		return id;
	}
	private void setId(AssetId id) {
		this.id = String.valueOf(id);
	}

	public String getName() {
		return name;
	}
	private void setName(String name) {
		this.name = StringUtils.defaultString(name).replace("'", "&#39;");
	}

	public String getType() {
		return type;
	}
	private void setType(String type) {
		if (type != null)
			this.type = type.replace("'", "&#39;");
		else
			this.type = "";
	}

	public String getDescription() {
		return description;
	}
	private void setDescription(String description) {
		if (description != null)
			this.description = description.replace("'", "&#39;");
		else
			this.description = "";
	}

	public String getActionToTake() {
		return actionToTake;
	}
	private void setActionToTake(String actionToTake) {
		if (actionToTake != null)
			this.actionToTake = actionToTake.replace("'", "&#39;");
		else
			this.actionToTake = "";
	}

	public String getAssignedBy() {
		return assignedBy;
	}
	private void setAssignedBy(String assignedBy) {
		if (assignedBy != null)
			this.assignedBy = assignedBy.replace("'", "&#39;");
		else
			this.assignedBy = "";
	}

	/**
	 * Starts as "", so a missing due date yields an empty string. The result of
	 * GenericUtil.dayDiffTill is mapped as follows: -2 becomes the LessThanADay message, -1 the
	 * PastDue message, and any other value is shown as its number, for example 5 as "5".
	 */
	private void setDueDays(Date dueDate) {
		this.dueDays = "";
		if (dueDate != null) {
			int dayDiff = GenericUtil.dayDiffTill(dueDate);

			switch (dayDiff) {
				case -2:
					this.dueDays = LocalizedMessages.LessThanADay.getLocalizedValue(ics);
					break;
				case -1:
					this.dueDays = LocalizedMessages.PastDue.getLocalizedValue(ics);
					break;
				default:
					this.dueDays = String.valueOf(dayDiff);
			}
		}
	}
	public String getDueDays() {
		return dueDays;
	}

}
