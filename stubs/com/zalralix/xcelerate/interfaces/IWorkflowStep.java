/*
 * Stand-in for the host content server's workflow step (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IWorkflowStep {

	int getStepType();
}
