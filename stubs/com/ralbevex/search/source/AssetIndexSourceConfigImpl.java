/*
 * Stand-in for the host search's asset index configuration (the host is not here): the same
 * table as IndexSourceConfigImpl.
 */
package com.ralbevex.search.source;

import COM.FutureTense.Interfaces.ICS;

public class AssetIndexSourceConfigImpl extends IndexSourceConfigImpl {

	public AssetIndexSourceConfigImpl(ICS ics) {
		super(ics);
	}
}
