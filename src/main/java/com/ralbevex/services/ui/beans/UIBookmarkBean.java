/*
 * Adds a bookmark count to the tree bean it extends; the count is stored as set and defaults to 0.
 */
package com.ralbevex.services.ui.beans;

public class UIBookmarkBean extends UITreeBean {

	private int numberOfBookmarks;

	public int getNumberOfBookmarks() {
		return numberOfBookmarks;
	}

	public void setNumberOfBookmarks(int numberOfBookmarks) {
		this.numberOfBookmarks = numberOfBookmarks;
	}

}
