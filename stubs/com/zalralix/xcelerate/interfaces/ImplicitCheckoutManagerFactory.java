/*
 * Stand-in for the host content server's record of implicit checkouts (the host is not here). Not
 * played yet.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class ImplicitCheckoutManagerFactory {

	/** The record of implicit checkouts. */
	public interface ImplicitCheckoutManager {
		void logImplicitCheckout(String type, long id, String action, String user) throws AssetException;

		void clearCheckout(String type, long id) throws AssetException;
	}

	public static ImplicitCheckoutManager make(ICS ics) {
		return new ImplicitCheckoutManager() {
			public void logImplicitCheckout(String type, long id, String action, String user) {
				throw new UnsupportedOperationException("not played by the stand-in");
			}

			public void clearCheckout(String type, long id) {
				throw new UnsupportedOperationException("not played by the stand-in");
			}
		};
	}
}
