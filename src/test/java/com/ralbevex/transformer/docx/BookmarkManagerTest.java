/*
 * The docx helpers turning docx4j paragraphs, runs and links inside a bookmark into HTML.
 */
package com.ralbevex.transformer.docx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.Color;
import org.docx4j.wml.HpsMeasure;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.RPr;
import org.junit.jupiter.api.Test;

/**
 * Builds docx4j run properties, a hyperlink and paragraphs by hand, passes their HTML through
 * BookmarkManager inside bookmark "0" and compares the collected content. It also checks the span
 * with bold switched off and a TableBuilder that simply concatenates tag text.
 */
class BookmarkManagerTest {

	private final ObjectFactory factory = new ObjectFactory();

	@Test
	void turnsParagraphsRunsAndLinksOfABookmarkIntoHtml() {
		RPr properties = factory.createRPr();
		properties.setB(new BooleanDefaultTrue());
		Color color = factory.createColor();
		// The colour value is copied into the style as is, without a leading #.
		color.setVal("FF0000");
		properties.setColor(color);
		HpsMeasure size = factory.createHpsMeasure();
		// The size is in half-points, so 24 becomes font-size:12pt.
		size.setVal(BigInteger.valueOf(24));
		properties.setSz(size);
		R run = factory.createR();
		run.setRPr(properties);
		RangeTagHelper range = new RangeTagHelper();
		range.setRange(run);
		P.Hyperlink hyperlink = factory.createPHyperlink();
		// The hyperlink's id becomes the href unchanged; it is not resolved to a target.
		hyperlink.setId("rId5");
		LinkTagHelper link = new LinkTagHelper(hyperlink);
		link.setLinkText("Docs");

		BookmarkManager bookmarks = new BookmarkManager();
		// Content added before startBookmark is not part of intro's content.
		bookmarks.addContent("outside");
		bookmarks.startBookmark("0", "intro");
		// Each new paragraph helper wraps the content that follows in its own <p>. Setting it to
		// null closes the last paragraph before the bookmark ends.
		bookmarks.setPTagHelper(new PTagHelper(factory.createP()));
		bookmarks.addContent(range.getStartTag() + "Hello" + range.getEndTag() + link.getLink());
		bookmarks.setPTagHelper(new PTagHelper(factory.createP()));
		bookmarks.addContent("Second");
		bookmarks.setPTagHelper(null);
		bookmarks.endBookmark("0");
		// Ending "1", which was never started, leaves intro as the first bookmark returned below.
		bookmarks.endBookmark("1");

		Bookmark intro = bookmarks.getBookmarks().iterator().next();
		assertEquals("intro", intro.getName());
		assertEquals("<p><span style=\"font-weight: bold;color:FF0000;font-size:12pt;\">Hello</span>"
				+ "<a href=\"rId5\" >Docs</a></p><p>Second</p>", intro.getContent());

		BooleanDefaultTrue off = new BooleanDefaultTrue();
		off.setVal(false);
		// An explicit false drops font-weight from the style; the colour and size remain.
		properties.setB(off);
		RangeTagHelper notBold = new RangeTagHelper();
		notBold.setRange(run);
		assertEquals("<span style=\"color:FF0000;font-size:12pt;\">", notBold.getStartTag());

		TableBuilder table = new TableBuilder();
		table.append(RangeTagHelper.Tag.TABLE.getStartTag() + RangeTagHelper.Tag.TR.getStartTag());
		table.append(RangeTagHelper.Tag.TD.getStartTag() + "cell" + RangeTagHelper.Tag.TD.getEndTag());
		table.append(RangeTagHelper.Tag.TR.getEndTag() + RangeTagHelper.Tag.TABLE.getEndTag());
		assertEquals("<table><tr><td>cell</td></tr></table>", table.toString());
	}
}
