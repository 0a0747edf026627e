/*
 * Stand-in for the host content server's workflow assignment (the host is not here): a row of
 * WorkflowAssignment.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.CS.RowList;

import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

public class WorkflowAssignment implements IWorkflowAssignment {

	private final String id;
	private final long deadline;
	private final String stateId;
	private final WorkflowAsset asset;
	private final String assigner;
	private final String comment;

	/** The assignment of the list's current row. */
	WorkflowAssignment(RowList row) {
		try {
			id = row.getValue("id");
			String d = row.getValue("deadline");
			deadline = d == null ? 0 : Long.parseLong(d);
			stateId = row.getValue("stateid");
			asset = new WorkflowAsset(row.getValue("assettype"), Long.parseLong(row.getValue("assetid")));
			assigner = row.getValue("assignerid");
			comment = row.getValue("comment");
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getID() {
		return id;
	}

	public long getDeadline() {
		return deadline;
	}

	public String getStateID() {
		return stateId;
	}

	public IWorkflowableObject getAssignedObject() {
		return asset;
	}

	public String getAssignerUserID() {
		return assigner;
	}

	public String getAssignmentComment() {
		return comment;
	}
}
