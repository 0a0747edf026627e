/*
 * Stand-in for the host content server's record of implicit checkouts (the host is not here):
 * rows of ImplicitCheckouts, one per asset, naming the action and user that checked it out.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class ImplicitCheckoutManagerFactory {

	/** The record of implicit checkouts. */
	public interface ImplicitCheckoutManager {
		void logImplicitCheckout(String type, long id, String action, String user) throws AssetException;

		void clearCheckout(String type, long id) throws AssetException;
	}

	public static ImplicitCheckoutManager make(final ICS ics) {
		return new ImplicitCheckoutManager() {
			public void logImplicitCheckout(String type, long id, String action, String user) {
				LocalICS.sql(ics, "MERGE INTO ImplicitCheckouts (assettype, assetid, action, userid) KEY (assettype, assetid) "
						+ "VALUES (?, ?, ?, ?)", type, id, action, user);
			}

			public void clearCheckout(String type, long id) {
				LocalICS.sql(ics, "DELETE FROM ImplicitCheckouts WHERE assettype=? AND assetid=?", type, id);
			}
		};
	}
}
