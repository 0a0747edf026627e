/*
 * Stand-in for the host content server's temporary upload store (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface ITempObjects {

	/** Stores the upload held in the named variable; answers its id, or null. */
	String setTempObject(String id, String variable, String fileName) throws AssetException;
}
