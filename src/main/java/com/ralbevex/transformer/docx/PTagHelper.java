/*
 * Produces opening and closing HTML paragraph tags for the docx4j paragraph it wraps, optionally
 * adding a classname attribute. When no paragraph is set, both tag methods return null.
 */
package com.ralbevex.transformer.docx;

import org.docx4j.wml.P;

public class PTagHelper {

	private P ptag;

	public PTagHelper(P tag) {
		this.ptag = tag;
	}

	/**
	 * @param ptag
	 *            the ptag to set
	 */
	public void setPtag(P ptag) {
		this.ptag = ptag;
	}

	public String getStartTag(String stylename) {
		if (null != this.ptag) {
			String startstring = "<p";
			if (null != stylename) {
				// For example, stylename "Heading1" gives <p classname="Heading1">; the name is
				// escaped so quotes cannot end the attribute early.
				startstring += " classname=\"" + escapeAttribute(stylename) + "\"";

			}
			startstring += ">";
			return startstring;
		} else
			return null;

	}

	public String getEndTag() {
		return (null != this.ptag) ? ("</p>") : (null);
	}

	/**
	 * Unlike the copies in the other helpers, this does not guard against null; getStartTag only
	 * calls it with a non-null style name.
	 */
	private static String escapeAttribute(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
