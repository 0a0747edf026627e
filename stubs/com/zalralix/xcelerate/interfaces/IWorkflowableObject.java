/*
 * Stand-in for the host content server's object that can be in a workflow (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IWorkflowableObject {
}
