/*
 * Stand-in for the host content server's workflow engine factory (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.workflow.WorkflowEngine;

public class WorkflowEngineFactory {

	public static IWorkflowEngine make(ICS ics) {
		return new WorkflowEngine(ics);
	}
}
