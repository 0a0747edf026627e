/*
 * Stand-in for the host content server's workflow process (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IWorkflowProcess {

	String getInitialStepID();

	IWorkflowStep getStep(String id);
}
