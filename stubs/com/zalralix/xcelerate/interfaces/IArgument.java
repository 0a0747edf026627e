/*
 * Stand-in for the host content server's named argument (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

public interface IArgument {

	String getName();

	String getValue();
}
