/*
 * Turns a docx4j run's formatting properties into an inline HTML span and keeps a stack of Tag
 * values for callers that nest elements. getStartTag builds the style from bold, italic,
 * underline, color and size, and sets isValidRange when at least one of them applies. getEndTag
 * emits the closing span only when that flag is set, so getStartTag must run for a range before
 * its getEndTag. Nothing in this class clears the flag, so once set it stays true when later
 * ranges are assigned to the same helper.
 */
package com.ralbevex.transformer.docx;

import java.util.Stack;

import org.docx4j.wml.R;
import org.docx4j.wml.UnderlineEnumeration;

/**
 * 
 * 
 * This class handles the role of processing incoming r nodes and dynamically
 * creates spans.
 * 
 */
public class RangeTagHelper {

	private boolean isTable;
	private boolean isSpan;
	private boolean isP;
	/**
	 * A raw Stack holding Tag values; pop casts each element back to Tag and returns null when the
	 * stack is empty.
	 */
	Stack tagholder = new Stack();

	public enum Tag {
		I("i"), B("b"), U("u"), SPAN("span"), P("p"), TABLE("table"),  TR("tr") ,TD("td") , FONT("font");
		private String tag;

		Tag(String tag) {
			this.tag = tag;
		}

		/**
		 * Enum tags are emitted without attributes, for example B gives "<b>" and "</b>".
		 */
		public String getStartTag() {
			return "<" + this.tag + ">";
		}
		
		public String getEndTag(){
			return "</" + this.tag + ">";
		}

	}

	/**
	 * @param range
	 *            the range to set
	 */
	public void setRange(R range) {
		this.range = range;
	}

	private R range;

	boolean isValidRange = false;

	/**
	 * 
	 * @return the closing span tag, or an empty string if no span was opened
	 */
	public String getEndTag() {
		StringBuilder builder = new StringBuilder();
		if (null != this.range && null != this.range.getRPr() && this.isValidRange) {
			builder.append("</span>");
		}
		return builder.toString();
	}

	public void push(RangeTagHelper.Tag tag) {
		this.tagholder.push(tag);
	}

	public Tag pop() {
		Tag tag = null;
		if (!this.tagholder.isEmpty()) {
			tag = (Tag) this.tagholder.pop();
		}
		return tag;
	}

	public boolean isEmpty() {
		return this.tagholder.isEmpty();
	}

	public String getStartTag() {
		StringBuilder builder = new StringBuilder();
		// The span opening and style text are built whenever run properties exist, but are
		// returned only if a recognized property set isValidRange; otherwise the result is an
		// empty string.
		if (null != this.range && null != this.range.getRPr()) {
			builder.append("<span");
			builder.append(" style=\"");

			if (null != this.range.getRPr().getB() && this.range.getRPr().getB().isVal()) {
				builder.append("font-weight: bold;");
				isValidRange = true;
			}
			if (null != this.range.getRPr().getI() && this.range.getRPr().getI().isVal()) {
				builder.append("font-style: italic;");
				isValidRange = true;
			}
			if (null != this.range.getRPr().getU() && UnderlineEnumeration.NONE != this.range.getRPr().getU().getVal()) {
				builder.append("text-decoration:underline;");
				isValidRange = true;
			}
			if (null != this.range.getRPr().getRFonts()) {

			}
			if (null != this.range.getRPr().getRStyle()) {

			}
			if (null != this.range.getRPr().getColor()) {
				// The color value is escaped, including ';', so it cannot close this declaration
				// and add further style rules.
				builder.append("color:" + escapeAttribute(this.range.getRPr().getColor().getVal()) + ";");
				isValidRange = true;
			}

			if (null != this.range.getRPr().getRtl()) {
			}

			// sz is given in half-points
			if (null != this.range.getRPr().getSz()) {
				// Integer division rounds down: sz 24 gives "font-size:12pt;" and sz 25 also gives
				// 12pt.
				builder.append("font-size:" + (this.range.getRPr().getSz().getVal().intValue() / 2) + "pt;");
				isValidRange = true;
			}
			if (null != this.range.getRPr().getCs()) {
			}
			if (null != this.range.getRPr().getSzCs()) {

			}

			builder.append("\">");
		}
		return (isValidRange) ? (builder.toString()) : ("");
	}

	private static String escapeAttribute(String value) {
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
			// Writing ';' as a CSS escape is what keeps an escaped value confined to a single CSS
			// declaration inside the style attribute.
			case ';': out.append("\\3B "); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
