/*
 * XMLParserSecurityUtil: secured parsers leave an external entity unread.
 */
package oracle.fatwire.security.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class XMLParserSecurityUtilTest {

	@Test
	void securedParsersLeaveExternalEntitiesUnread(@TempDir Path dir) throws Exception {
		Path secret = dir.resolve("secret.txt");
		Files.writeString(secret, "TOPSECRET");
		// The entity x names the secret file by its file URI. A parser that resolves external
		// entities would put TOPSECRET after the a.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toUri() + "\">]><r>a&x;</r>";

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The factory is secured in place and must be secured before newDocumentBuilder, since the
		// builder is made from its settings.
		XMLParserSecurityUtil.secureParser(factory);
		String text = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement()
				.getTextContent();
		// Only the literal a remains in the element's text, so the entity reference added nothing.
		assertEquals("a", text);

		XMLStreamReader reader = XMLParserSecurityUtil.getSecureXMLStreamReader(xml);
		StringBuilder read = new StringBuilder();
		while (reader.hasNext()) {
			// Only character events are collected. Whatever the reader does with the entity
			// reference, the secret text must not appear among them.
			if (reader.next() == XMLStreamConstants.CHARACTERS) {
				read.append(reader.getText());
			}
		}
		assertFalse(read.toString().contains("TOPSECRET"), read.toString());
	}
}
