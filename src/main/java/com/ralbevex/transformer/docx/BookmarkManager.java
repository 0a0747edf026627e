/*
 * Tracks bookmarks in a map keyed by id while a document is walked, with at most one open bookmark
 * that receives appended text. startBookmark opens and registers a bookmark, addContent feeds it,
 * and endBookmark closes it when the id matches. Switching paragraph helpers through setPTagHelper
 * wraps the open bookmark's pending text in the previous helper's paragraph tags and queues it, so
 * each bookmark's content becomes a sequence of paragraphs.
 */
package com.ralbevex.transformer.docx;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * The class manages playing the role of transformer for bookmarks
 * 
 */
public class BookmarkManager {

	/**
	 * 
	 * the map used to keep book marks generated wile running through xml
	 */
	private Map<String, Bookmark> bookmarkHolder;

	public BookmarkManager() {
		if (null == bookmarkHolder)
			bookmarkHolder = new HashMap<String, Bookmark>();
	}


	private Bookmark currentBookmark = null;

	/**
	 * @return the currentBookmark
	 */
	public Bookmark getCurrentBookmark() {
		return currentBookmark;
	}

	private PTagHelper tagHelper;

	/**
	 * Wraps the current bookmark's unqueued content in the previous paragraph
	 * tags, queues it, and then switches to the given helper.
	 */
	public void setPTagHelper(PTagHelper tag) {
		// The flush uses the previous helper, so its paragraph tags enclose the text gathered
		// while that paragraph was current; for example pending text "Hi" becomes the queued
		// string "<p>Hi</p>".
		if (null != this.tagHelper) {
			Bookmark current = this.getCurrentBookmark();
			if (null != current) {
				String content = current.getUnQuedContent();
				String tagged = null;
				// Empty pending text is not queued, so switching paragraphs without any text
				// produces no empty paragraph tags.
				if (null != content && content.length() > 0) {
					tagged = (this.tagHelper.getStartTag(null) + content + this.tagHelper.getEndTag());
					this.getCurrentBookmark().queueContent(tagged);
				}
			}
		}
		this.tagHelper = tag;
	}

	/**
	 * Appends content to the current bookmark, if any.
	 * 
	 * @param content
	 */
	public void addContent(String content) {
		// Content arriving while no bookmark is open is discarded.
		if (null != currentBookmark)
			currentBookmark.append(content);
	}
	public void startBookmark( String id,String name) {
		currentBookmark = new Bookmark(id,name);
		// A later bookmark with the same id replaces the earlier one in the map; any previously
		// open bookmark stops receiving content.
		this.bookmarkHolder.put(currentBookmark.getId(), currentBookmark);
	}

	public void endBookmark(String id) {

		// Does nothing when no bookmark is open; the id comparison ignores case, and a different id leaves
		// the current bookmark open.
		if (null != currentBookmark && currentBookmark.getId().equalsIgnoreCase(id)) {
			this.bookmarkHolder.put(id, currentBookmark);
			currentBookmark = null;

		}
	}

	public String toString() {
		StringBuilder builders = new StringBuilder();
		// The map is a HashMap, so bookmarks appear in no guaranteed order here or in
		// getBookmarks.
		for (Bookmark b : this.bookmarkHolder.values()) {
			builders.append(b.getId()).append(b.getName());
			builders.append(" \r\n ").append(b.toString());
			builders.append(" \r\n\r\n ");
		}
		return builders.toString();
	}

	public Collection<Bookmark> getBookmarks() {
		// Returns the map's live values view, so bookmarks started later also appear in a
		// collection obtained earlier.
		return this.bookmarkHolder.values();
	}
}
