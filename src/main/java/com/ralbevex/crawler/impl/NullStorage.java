/*
 * Storage that discards every resource, so nothing is ever persisted.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.Storage;
import com.ralbevex.crawler.WebResource;

public class NullStorage implements Storage {

	public void store(WebResource resource) {
		//ignore
	}

}
