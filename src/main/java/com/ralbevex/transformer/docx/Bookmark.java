/*
 * Accumulates the text captured for one bookmark in two parts: a list of already finished segments
 * and a buffer that is still growing. append adds to the buffer. queueContent stores a finished
 * segment and starts a new empty buffer. getContent and toString return the queued segments in
 * order followed by the current buffer, while getUnQuedContent returns only the buffer.
 */
package com.ralbevex.transformer.docx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bookmark {

	private String id;
	private String name;
	private Map<String, Object> embedHolder;
	private List<String> contentholder = new ArrayList<String>();

	public Bookmark(String id, String name) {
		// Both checks always succeed here, because field initializers leave these fields null
		// until the constructor assigns them.
		if (null == embedHolder)
			this.embedHolder = new HashMap<String, Object>();
		if (null == content)
			content = new StringBuilder();
		this.id = id;
		this.name = name;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	// Content Portion
	private StringBuilder content;

	public void append(String text) {
		this.content.append(text);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (String part : contentholder) {
			result.append(part);
		}
		result.append(content);
		return result.toString();
	}

	/**
	 * Returns only text appended since the last queueContent call; for example append("a"),
	 * queueContent("<p>a</p>"), append("b") gives "b" here and "<p>a</p>b" from getContent.
	 */
	public String getUnQuedContent() {
		StringBuilder result = new StringBuilder();
		result.append(content);
		return result.toString();
	}

	public String getContent() {
		StringBuilder result = new StringBuilder();
		for (String part : contentholder) {
			result.append(part);
		}
		result.append(content);
		return result.toString();
	}

	/**
	 * Queues the given text and starts a fresh unqueued content buffer.
	 * 
	 * @param content
	 *            the text to queue
	 */
	public void queueContent(String content) {
		if (null != content) {
			this.contentholder.add(content);
			// The buffer is replaced, not copied into the queue, so any unqueued text is dropped
			// unless the caller has already included it in the queued string, as BookmarkManager
			// does.
			this.content = new StringBuilder();
		}
	}
}
