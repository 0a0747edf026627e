/*
 * Stand-in for the host content server's workflow engine (the host is not here). Its members are
 * not played yet.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

public class WorkflowEngine implements IWorkflowEngine {

	/** A workflow state. */
	public interface State {
		String getStateDescription();
	}

	private final ICS ics;

	public WorkflowEngine(ICS ics) {
		this.ics = ics;
	}

	public IWorkflowAssignment[] getFilteredAssignments(long site, String a2, String a3, String a4, Integer[] states,
			String a6, String a7, String a8, String a9, String a10, String[] users, boolean a12, String a13, String a14,
			String a15, String a16, String a17, String a18, String a19, String a20, String a21, String a22, String a23,
			String a24, String a25, int a26, boolean a27) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public IWorkflowAssignment getAssignmentID(String id) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public State getStateID(String id) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public boolean isObjectDeadlocked(IWorkflowableObject object) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public IWorkflowProcess getProcessID(String id) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public boolean canStartWorkflow(String site, String process) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public IResultReason checkLegalFunction(String site, IWorkflowableObject object, String function, boolean assign)
			throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}

	public void startObjectWorkflowProcess(String site, IWorkflowableObject object, String process, String comment,
			long initialDeadline, IParticipants ask, long deadline, IParticipants participants) throws AssetException {
		throw new UnsupportedOperationException("not played by the stand-in");
	}
}
