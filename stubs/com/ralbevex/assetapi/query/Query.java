/*
 * Stand-in for the asset API's asset query (the host is not here): the asset type and subtype, a
 * condition and the attributes to read.
 */
package com.ralbevex.assetapi.query;

import java.util.List;

public interface Query {

	/** How much a read fetches. */
	class Properties {
		private boolean readAll;
		private boolean immediateOnly;
		private boolean basicSearch;

		public void setReadAll(boolean readAll) {
			this.readAll = readAll;
		}

		public void setIsImmediateOnly(boolean immediateOnly) {
			this.immediateOnly = immediateOnly;
		}

		public void setIsBasicSearch(boolean basicSearch) {
			this.basicSearch = basicSearch;
		}
	}

	String getType();

	String getSubtype();

	Condition getCondition();

	/** The attributes to read; null for all. */
	List<String> getAttributeNames();

	Properties getProperties();
}
