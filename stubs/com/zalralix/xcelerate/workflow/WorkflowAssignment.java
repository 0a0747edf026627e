/*
 * Stand-in for the host content server's workflow assignment (the host is not here).
 */
package com.zalralix.xcelerate.workflow;

import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

public class WorkflowAssignment implements IWorkflowAssignment {

	public String getID() {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public long getDeadline() {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public String getStateID() {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public IWorkflowableObject getAssignedObject() {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public String getAssignerUserID() {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public String getAssignmentComment() {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
