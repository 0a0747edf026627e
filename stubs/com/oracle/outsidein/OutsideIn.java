/*
 * Stand-in for the Outside In library's entry point (the library is not here). Its local exporter
 * hands the work on to Apache Tika: the source document's type is detected from its content (a
 * given source format is not needed), and the destination gets the document's body text
 * (FI_SEARCHTEXT, FI_TEXT), XHTML (FI_HTML) or XML (FI_XML), in UTF-8. Other destination formats
 * are refused.
 */
package com.oracle.outsidein;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tika.exception.TikaException;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.sax.ToHTMLContentHandler;
import org.apache.tika.sax.ToXMLContentHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class OutsideIn {

	public static Exporter newLocalExporter() throws OutsideInException {
		return new Exporter() {
			private SeekableByteChannel6 source;
			private File destination;
			private FileFormat destinationFormat;

			public Exporter setSourceFile(SeekableByteChannel6 channel) {
				source = channel;
				return this;
			}

			public Exporter setSourceFormat(FileFormat format) {
				return this;
			}

			public Exporter setDestinationFile(File file) {
				destination = file;
				return this;
			}

			public Exporter setDestinationFormat(FileFormat format) {
				destinationFormat = format;
				return this;
			}

			public void export() throws OutsideInException {
				try (InputStream in = TikaInputStream.get(Channels.newInputStream(source));
						OutputStream out = Files.newOutputStream(destination.toPath())) {
					new AutoDetectParser().parse(in, handler(out), new Metadata(), new ParseContext());
				} catch (IOException | SAXException | TikaException e) {
					throw new OutsideInException(e.toString());
				}
			}

			private ContentHandler handler(OutputStream out) throws IOException, OutsideInException {
				switch (destinationFormat) {
				case FI_SEARCHTEXT:
				case FI_TEXT:
					return new BodyContentHandler(new OutputStreamWriter(out, StandardCharsets.UTF_8));
				case FI_HTML:
					return new ToHTMLContentHandler(out, "UTF-8");
				case FI_XML:
					return new ToXMLContentHandler(out, "UTF-8");
				default:
					throw new OutsideInException("export to " + destinationFormat + " not supported");
				}
			}

			public void close() throws IOException {
				if (null != source) {
					source.close();
				}
			}
		};
	}
}
