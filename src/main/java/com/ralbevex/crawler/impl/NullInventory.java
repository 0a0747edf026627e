/*
 * An Inventory that reads no start URLs and neither records nor saves downloads, so no URL list is
 * kept between runs.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.Controller;
import com.ralbevex.crawler.Inventory;
import com.ralbevex.crawler.WebResource;

public class NullInventory implements Inventory {

	@Override
	public void addRegisteredUrlToController(Controller controller) {

	}

	@Override
	public void addToInventory(WebResource resource) {

	}

	@Override
	public void save() {

	}

}
