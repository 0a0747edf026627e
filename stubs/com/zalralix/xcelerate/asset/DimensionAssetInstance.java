/*
 * Stand-in for the host content server's dimension asset (the host is not here): a row of the
 * Dimension table, its group in the column dgroup.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.mda.Dimension;

public class DimensionAssetInstance extends Asset implements Dimension {

	public DimensionAssetInstance() {
		super("Dimension");
	}

	public String getName() {
		return Get("name");
	}

	public String getGroup() {
		return Get("dgroup");
	}
}
