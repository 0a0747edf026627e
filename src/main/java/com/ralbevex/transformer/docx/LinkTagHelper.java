/*
 * Wraps a docx4j hyperlink and renders it as an HTML anchor. The anchor's href is the hyperlink's
 * relationship id, escaped for use inside an attribute, and its text is whatever setLinkText
 * supplied. The other getters pass the hyperlink's own fields straight through.
 */
package com.ralbevex.transformer.docx;

import org.docx4j.wml.P;

public class LinkTagHelper {

	private P.Hyperlink link = null;
	private String linkText;

	public LinkTagHelper(P.Hyperlink link) {
		this.link = link;

	}

	/**
	 * @return the anchor
	 */
	public String getAnchor() {
		return link.getAnchor();
	}

	/**
	 * @return the rId
	 */
	public String getRId() {
		return link.getId();
	}

	/**
	 * @return the docLocation
	 */
	public String getDocLocation() {
		return link.getDocLocation();
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return link.getTooltip();
	}

	/**
	 * @param text
	 *            the linkText to set
	 */
	public void setLinkText(String text) {
		this.linkText = text;
	}

	/**
	 * @return an anchor element for the relationship id, or an empty string if
	 *         there is none
	 */
	public String getLink() {
		StringBuilder builder = new StringBuilder();
		if (this.getRId() != null) {
			// The href carries the relationship id itself, for example "rId5", giving <a
			// href="rId5" >text</a>; without a relationship id the result is an empty string.
			builder.append("<a href=\"").append(escapeAttribute(getRId())).append("\" >").append(this.linkText).append("</a>");
		}

		return builder.toString();
	}

	private static String escapeAttribute(String value) {
		// String.valueOf turns a null argument into the text "null" instead of throwing.
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
