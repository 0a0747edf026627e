/*
 * Stand-in for the host content server's blob service set-up (the host is not here): blobs are
 * held by the asset data itself, so there is nothing to set up.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class BlobServiceFactory {

	public static void make(ICS ics) throws AssetException {
	}
}
