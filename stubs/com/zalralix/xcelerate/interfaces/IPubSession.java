/*
 * Stand-in for the host content server's publish session (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IPubSession {

	String getID();

	int getStatus();

	/** yyyy-MM-dd HH:mm:ss.SSS, or null. */
	String getStartDate();

	String getEndDate();

	String getTargetName();
}
