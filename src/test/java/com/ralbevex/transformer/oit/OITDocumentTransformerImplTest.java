/*
 * Search text extraction as the host's indexer runs it: FWTransformer picks the Outside In
 * transformer and writes the text of text, HTML, PDF and Word files into the output folder;
 * files over the index size limit of the settings store are skipped.
 */
package com.ralbevex.transformer.oit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbevex.transformer.TestDocuments;
import com.ralbevex.transformer.common.Constants;
import com.ralbevex.transformer.common.FWTransformer;
import com.ralbevex.transformer.common.TransformerFormat;
import com.ralbevex.transformer.config.TransformerConfiguration;
import com.ralbevex.transformer.config.XmlTransformerFormatRepository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets a new temporary folder, and the FWTransformer is reconfigured before each test so
 * its output goes to "out" under that folder. Every extraction targets the txt format, and the
 * text is read back from the file path the transformer returns.
 */
class OITDocumentTransformerImplTest {

	@TempDir
	Path dir;

	private final FWTransformer transformer = new FWTransformer();

	/**
	 * The target format for every extraction, looked up once by the txt extension.
	 */
	private final TransformerFormat text = new XmlTransformerFormatRepository().getFormatByExtension("txt");

	@BeforeEach
	void configure() {
		Properties properties = new Properties();
		properties.setProperty(Constants.TRANSFORMER_OUTPUTDIR, dir.resolve("out").toString());
		// Configured in BeforeEach rather than once, because dir changes for each test.
		transformer.setConfiguration(new TransformerConfiguration(properties, null));
	}

	@AfterEach
	void clearLimit() {
		// The size limit is a JVM-wide system property, so clearing it keeps one test's limit from
		// affecting another.
		System.clearProperty(Constants.INDEX_FILE_MAX_SIZE_PROPERTY);
	}

	@Test
	void extractsSearchTextIntoTheOutputFolder() throws IOException {
		Files.writeString(dir.resolve("notes.txt"), "alpha beta");
		Files.writeString(dir.resolve("page.html"), "<html><body><p>gamma &amp; delta</p></body></html>");
		TestDocuments.pdf(dir.resolve("manual.pdf"), "eta theta");
		TestDocuments.docx(dir.resolve("report.docx"), "epsilon zeta");

		assertEquals("alpha beta", extract("notes.txt"));
		// The &amp; entity is decoded and the tags are removed, leaving only the paragraph's text.
		assertEquals("gamma & delta", extract("page.html"));
		assertEquals("eta theta", extract("manual.pdf"));
		assertEquals("epsilon zeta", extract("report.docx"));
		// This overload passes the input extension "PDF" explicitly. It returns the written file's
		// path, which lies in out/transformer and ends in .txt.
		String out = transformer.getOutputDocument(dir.resolve("manual.pdf").toString(), "PDF", text);
		assertTrue(out.startsWith(dir.resolve("out").resolve("transformer").toString()) && out.endsWith(".txt"));
		assertEquals("eta theta", Files.readString(Path.of(out)).strip());
	}

	@Test
	void skipsFilesOverTheIndexSizeLimitAndFailsOnAMissingFile() throws IOException {
		Files.writeString(dir.resolve("big.txt"), "x".repeat(2048));
		// With a limit of 0.001, the 2048-byte file counts as too large, and the call returns null
		// instead of a path.
		System.setProperty(Constants.INDEX_FILE_MAX_SIZE_PROPERTY, "0.001");
		assertNull(transformer.getOutputDocument(dir.resolve("big.txt").toString(), text));
		// With the limit at 0, the same file is extracted in full, so 0 does not skip every file.
		System.setProperty(Constants.INDEX_FILE_MAX_SIZE_PROPERTY, "0");
		assertEquals("x".repeat(2048), extract("big.txt"));

		// A missing input file throws a RuntimeException rather than returning null.
		assertThrows(RuntimeException.class, () -> transformer.getOutputDocument(dir.resolve("none.pdf").toString(), text));
	}

	private String extract(String name) throws IOException {
		// strip drops whitespace around the extracted text before it is compared.
		return Files.readString(Path.of(transformer.getOutputDocument(dir.resolve(name).toString(), text))).strip();
	}
}
