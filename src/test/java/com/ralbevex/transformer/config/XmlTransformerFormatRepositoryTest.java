/*
 * The transformer registry: a transformer is picked by input and output extension from
 * /transformer-formats.xml, an unknown pair is refused, and the registry is read only once.
 */
package com.ralbevex.transformer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbevex.transformer.common.TransformerFactory;
import com.ralbevex.transformer.oit.OITDocumentTransformerImpl;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class XmlTransformerFormatRepositoryTest {

	@Test
	void picksTheTransformerByExtensionsAndRefusesAnUnknownPair() {
		assertTrue(TransformerFactory.getTransformer(new Properties(), "PDF", "txt") instanceof OITDocumentTransformerImpl);
		assertNull(TransformerFactory.getTransformer(new Properties(), "pdf", "xyz"));

		new XmlTransformerFormatRepository();
		XmlTransformerFormatRepository repository = new XmlTransformerFormatRepository();
		assertEquals(1, repository.getFormats().size());
		assertEquals("text/plain", repository.getFormatByExtension("TXT").getMimetype());
	}
}
