/*
 * Stand-in for the host content server's answer with its reason (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IResultReason {

	boolean getResult();

	String getReason();
}
