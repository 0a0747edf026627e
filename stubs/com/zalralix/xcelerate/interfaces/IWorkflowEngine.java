/*
 * Stand-in for the host content server's workflow engine (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IWorkflowEngine {

	IWorkflowProcess getProcessID(String id) throws AssetException;

	boolean canStartWorkflow(String site, String process) throws AssetException;

	IResultReason checkLegalFunction(String site, IWorkflowableObject object, String function, boolean assign)
			throws AssetException;

	void startObjectWorkflowProcess(String site, IWorkflowableObject object, String process, String comment,
			long initialDeadline, IParticipants ask, long deadline, IParticipants participants) throws AssetException;
}
