/*
 * The legacy document transform as the host runs it: the template seed, with the request's ICS
 * under _ICS, and the KeyView plug-in from TransformFactory, writing HTML, XML and text.
 */
package com.zalralix.Transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.transformer.TestDocuments;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransformSeedTest {

	/**
	 * This class name is passed to TransformFactory to get the plug-in directly, without the seed.
	 */
	private static final String KEYVIEW = "com.ralbevex.transform.keyview.KeyviewTransform";

	@TempDir
	Path dir;

	private ICS ics;

	/**
	 * JUnit makes a new test object for each method, so every test starts with an empty list.
	 * Within one test, each call reuses the keys set earlier.
	 */
	private final FTValList in = new FTValList();

	@BeforeEach
	void request() throws Exception {
		ics = Factory.newCS();
		in.put("_ICS", ics);
	}

	@Test
	void seedWritesAWordFileAsHtmlXmlAndText() throws Exception {
		in.setValString("infspec", TestDocuments.docx(dir.resolve("report.docx"), "epsilon zeta").toString());
		in.setValString("outdir", dir.toString());

		// An empty result means success. Only exporttype and outfspec change between the three
		// runs, and outfspec here is a bare file name written under outdir.
		assertEquals("", execute("HTML", "report.htm"));
		String html = Files.readString(dir.resolve("report.htm"));
		assertTrue(html.contains("<html") && html.contains("<p>epsilon zeta</p>"), html);
		assertEquals("", execute("XML", "report.xml"));
		String xml = Files.readString(dir.resolve("report.xml"));
		assertTrue(xml.startsWith("<?xml") && xml.contains("<p>epsilon zeta</p>"), xml);
		assertEquals("", execute("TEXT", "report.txt"));
		assertEquals("epsilon zeta", Files.readString(dir.resolve("report.txt")).strip());
	}

	@Test
	void seedListsItsParametersAndRefusesAMissingInput() {
		// With command info, the seed is expected to list its parameters as HTML, including the
		// input path, even though that input file does not exist.
		in.setValString("command", "info");
		in.setValString("infspec", dir.resolve("none.doc").toString());
		String result = execute("HTML", dir.resolve("none.htm").toString());
		assertTrue(result.startsWith("<b><font color=\"blue\">") && result.contains("none.doc"), result);
		// The error line follows the listing and quotes the plug-in's return code. The same code
		// is left as the context's errno.
		assertTrue(result.endsWith("<BR><FONT color=\"red\">Error -- DoTransform returns -886</FONT><BR>"), result);
		assertEquals(-886, ics.GetErrno());
	}

	@Test
	void pluginWritesATextFileAsHtmlAndReportsAFailedConversion() throws Exception {
		Path notes = Files.writeString(dir.resolve("notes.txt"), "alpha beta");
		in.setValString("exporttype", "HTML");
		IDocTransform transform = TransformFactory.GetTransform(ics, KEYVIEW, true);
		// On success the plug-in returns 1 and writes the output file.
		assertEquals(1, transform.DoTransform(in, notes.toString(), dir.resolve("notes.htm").toString()));
		assertTrue(Files.readString(dir.resolve("notes.htm")).contains("<p>alpha beta</p>"));

		Path broken = Files.writeString(dir.resolve("broken.pdf"), "%PDF-1.4 broken");
		// A file that only looks like a PDF is expected to fail with -889.
		assertEquals(-889, transform.DoTransform(in, broken.toString(), dir.resolve("broken.htm").toString()));
		// outftype is set only after the broken case and stays in the list, so it affects only the
		// last call, which is expected to return -885.
		in.setValString("outftype", ".pdf");
		assertEquals(-885, transform.DoTransform(in, notes.toString(), dir.resolve("notes.pdf").toString()));
	}

	/**
	 * Sets the export type and output name in the shared list, then runs a new seed with an empty
	 * output list and returns its result string.
	 */
	private String execute(String exportType, String outfspec) {
		in.setValString("exporttype", exportType);
		in.setValString("outfspec", outfspec);
		return new TransformSeed().Execute(in, new FTValList());
	}
}
