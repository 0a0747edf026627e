/*
 * Stand-in for the host content server's workflow assignment (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IWorkflowAssignment {

	IWorkflowableObject getAssignedObject() throws AssetException;

	String getAssignerUserID();

	String getAssignmentComment();
}
