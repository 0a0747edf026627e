/*
 * A converter that cannot read its input, write its output or convert the document returns the
 * KeyView error code of that failure.
 */
package com.ralbevex.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives ConvertHTML over four files in a per-test temporary folder, one for each expected error
 * code.
 */
class ConvertHTMLTest {

	/**
	 * JUnit creates a new temporary folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void returnsTheKeyViewErrorCodeOfAFailure() throws IOException {
		Path notes = Files.writeString(dir.resolve("notes.txt"), "alpha beta");
		Path broken = Files.writeString(dir.resolve("broken.pdf"), "%PDF-1.4 broken");
		assertEquals(KeyViewError.ERR_INPUTSTREAM, convert(dir.resolve("none.doc"), dir.resolve("none.htm")));
		// The folder "no" is never created, so the output cannot be written even though the input
		// is readable.
		assertEquals(KeyViewError.ERR_OUTPUTSTREAM, convert(notes, dir.resolve("no").resolve("notes.htm")));
		// The file starts with a PDF header but holds no valid PDF, so reading succeeds and
		// conversion fails.
		assertEquals(KeyViewError.ERR_CONVERSIONERROR, convert(broken, dir.resolve("broken.htm")));
		assertEquals(KeyViewError.ERR_OK, convert(notes, dir.resolve("notes.htm")));
	}

	private int convert(Path dataFile, Path output) {
		// Only the input and output paths are passed; the eight other arguments are null.
		return new ConvertHTML().convert(null, dataFile.toString(), output.toString(), null, null, null, null, null, null, null);
	}
}
