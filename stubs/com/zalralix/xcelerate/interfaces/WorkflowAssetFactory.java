/*
 * Stand-in for the host content server's workflow view of an asset (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.workflow.WorkflowAsset;

public class WorkflowAssetFactory {

	public static IWorkflowableObject make(ICS ics, String type, long id) {
		return new WorkflowAsset(type, id);
	}
}
