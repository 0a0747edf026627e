/*
 * Stand-in for the host content server's site navigation asset (the host is not here): a row of
 * the SiteNavigation table.
 */
package com.zalralix.xcelerate.asset;

public class SiteNavigationAsset extends Asset {

	public SiteNavigationAsset() {
		super("SiteNavigation");
	}
}
