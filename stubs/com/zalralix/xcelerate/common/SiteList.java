/*
 * Stand-in for the host content server's site list (the host is not here): site ids in order,
 * each once.
 */
package com.zalralix.xcelerate.common;

import java.util.LinkedHashSet;
import java.util.Set;

import com.zalralix.xcelerate.interfaces.ISiteList;

public class SiteList implements ISiteList {

	private final Set<Long> sites = new LinkedHashSet<Long>();

	public Long[] getAllSites() {
		return sites.toArray(new Long[0]);
	}

	public void addSite(Long site) {
		sites.add(site);
	}
}
