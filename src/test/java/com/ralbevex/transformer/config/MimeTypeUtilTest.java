/*
 * A file's extension and MIME type, looked up in the MimeType table of the content server's
 * database.
 */
package com.ralbevex.transformer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import COM.FutureTense.CS.Factory;

import org.junit.jupiter.api.Test;

class MimeTypeUtilTest {

	@Test
	void findsTheMimeTypeOfAFileExtension() throws Exception {
		Factory.newCS().SQL("MimeType", "MERGE INTO MimeType (id, extension, mimetype) KEY(id) VALUES (9101, 'pdf', 'application/pdf')", null, -1, false, null);

		MimeTypeUtil pdf = new MimeTypeUtil("manual.PDF");
		assertEquals("PDF", pdf.getFileext());
		assertEquals("application/pdf", pdf.getMimetype());
		assertNull(new MimeTypeUtil("archive.unknownext").getMimetype());
	}
}
