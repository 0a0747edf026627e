/*
 * The workflow a start menu item starts: process id, the step to assign and the assignment action.
 */
package com.ralbevex.services.beans.entity;

import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

@Exported
public class WorkflowBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	/** Assignment action, one per workflow step type 0 to 4 (GenericUtil.toAction). */
	@Exported
	public enum Action {
		FULL, RETAIN, UNASSIGNED, ASK, ALL
	}

	private long processId;
	private Long stepId;
	private Action action;

	public long getProcessId() {
		return processId;
	}

	public void setProcessId(long processId) {
		this.processId = processId;
	}

	public Long getStepId() {
		return stepId;
	}

	public void setStepId(Long stepId) {
		this.stepId = stepId;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
}
