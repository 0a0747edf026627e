/*
 * Writes small Word (.docx) and PDF documents for the transformer tests, with the libraries the
 * text extraction brings (Apache POI, PDFBox).
 */
package com.ralbevex.transformer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Each helper writes a one-paragraph document holding text to file, replacing any existing file,
 * and returns the same path so a call can be used inline.
 */
public class TestDocuments {

	public static Path docx(Path file, String text) throws IOException {
		// Both resources close in reverse order: the output stream first, then the document.
		try (XWPFDocument document = new XWPFDocument(); OutputStream out = Files.newOutputStream(file)) {
			document.createParagraph().createRun().setText(text);
			document.write(out);
		}
		return file;
	}

	public static Path pdf(Path file, String text) throws IOException {
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.beginText();
				// Helvetica at 12 points is a standard 14 font, so nothing is embedded. showText
				// accepts only characters that font's encoding covers, which the plain words the
				// tests use satisfy.
				content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
				// PDF coordinates start at the bottom-left corner in points. 72 is one inch from
				// the left edge, and 700 is near the top of the default 612 by 792 page.
				content.newLineAtOffset(72, 700);
				content.showText(text);
				content.endText();
			}
			// The inner try has already closed the content stream, which must happen before the
			// document is saved.
			document.save(file.toFile());
		}
		return file;
	}
}
