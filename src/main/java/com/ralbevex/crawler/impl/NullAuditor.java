/*
 * An Auditor that ignores every call, so there is no audit log and no archive.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.Auditor;
import com.ralbevex.crawler.WebResource;

public class NullAuditor implements Auditor {

	@Override
	public void log(WebResource resource, String path) {

	}

	@Override
	public void close() {

	}

}
