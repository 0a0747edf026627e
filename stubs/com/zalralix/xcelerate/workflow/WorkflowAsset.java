/*
 * Stand-in for the host content server's asset in a workflow (the host is not here).
 */
package com.zalralix.xcelerate.workflow;

import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

public class WorkflowAsset implements IWorkflowableObject {

	private final String type;
	private final long id;

	public WorkflowAsset(String type, long id) {
		this.type = type;
		this.id = id;
	}

	public String getAssetType() {
		return type;
	}

	public long getAssetID() {
		return id;
	}
}
