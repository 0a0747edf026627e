/*
 * Fills the shared format list from the classpath resource "/transformer-formats.xml" when
 * constructed. It reads the file with an XStream object stream, configured with element aliases
 * and an enum converter so the XML maps onto TransformerFormat, Transformer and
 * TransformerProperty. Each object read is added through the inherited add; the shared list is
 * filled only once, so constructing another instance does not add the same formats again.
 */
package com.ralbevex.transformer.config;

import com.ralbevex.transformer.common.TransformType;
import com.ralbevex.transformer.common.Transformer;
import com.ralbevex.transformer.common.TransformerFormat;
import com.ralbevex.transformer.common.TransformerProperty;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;

import org.apache.commons.io.IOUtils;

public class XmlTransformerFormatRepository extends
		GenericTransformerFormatRepository {

	private static final String CONFIGURATION_FILE = "/transformer-formats.xml";

	public XmlTransformerFormatRepository() {
		// The leading slash makes getResourceAsStream resolve the name from the classpath root
		// rather than this class's package.
		if (getFormats().isEmpty())
			load(getClass().getResourceAsStream(CONFIGURATION_FILE));
	}

	/**
	 * A missing stream raises IllegalArgumentException; any other read or mapping failure is
	 * wrapped in a RuntimeException, and the stream is closed in every case.
	 */
	private void load(final InputStream inputStream) {
		if (inputStream == null) {
			throw new IllegalArgumentException(
					"Not able to find the stream to load");
		}
		XStream xstream = create();
		try {
			final ObjectInputStream in = xstream.createObjectInputStream(new InputStreamReader(inputStream));
			try {
				// reads formats until the end of the stream is reached
				while (true) {

					// XStream's object input stream signals the end of its data with EOFException,
					// which the empty catch below treats as normal completion.
					add((TransformerFormat) in.readObject());
				}
			} catch (final EOFException endOfFile) {
			}
		} catch (Exception exception) {
			throw new RuntimeException("invalid registry configuration",
					exception);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}

	}

	private static XStream create() {

		XStream xmlstream = new XStream(new DomDriver());

		// Limits deserialization to types in the com.ralbevex.transformer.common package and its
		// subpackages, so the XML cannot instantiate classes outside it.
		xmlstream.allowTypesByWildcard(new String[] { "com.ralbevex.transformer.common.**" });
		// NO_REFERENCES means repeated objects in the XML are read as separate copies rather than
		// shared references.
		xmlstream.setMode(XStream.NO_REFERENCES);

		xmlstream.alias("transformer-format", TransformerFormat.class);
		xmlstream.aliasField("name", TransformerFormat.class, "name");
		xmlstream.aliasField("mime-type", TransformerFormat.class, "mimetype");
		xmlstream.aliasField("file-extension", TransformerFormat.class,
				"extension");
		xmlstream.aliasField("transformer-options", TransformerFormat.class,
				"exportOptions");

		xmlstream.alias("type", TransformerFormat.class);

		xmlstream.registerConverter(new AbstractSingleValueConverter() {

			@Override
			public boolean canConvert(Class type) {
				return type.equals(TransformType.class);
			}

			@Override
			public Object fromString(final String name) {
				// Uses Enum.valueOf, so the XML text must match a TransformType constant name
				// exactly; an unknown name throws IllegalArgumentException, which load wraps as a
				// configuration error.
				return TransformType.valueOf(name);
			}

			@Override
			public String toString(Object object) {
				final TransformType type = (TransformType) object;
				return type.toString();
			}

		});

		xmlstream.alias("transformer", Transformer.class);
		xmlstream.aliasField("name", Transformer.class, "name");
		xmlstream.aliasField("properties", Transformer.class, "properties");
		xmlstream.alias("property", TransformerProperty.class);
		xmlstream.aliasField("name", TransformerProperty.class, "name");
		xmlstream.aliasField("value", TransformerProperty.class, "value");
		xmlstream.aliasField("type", TransformerProperty.class, "type");
		return xmlstream;

	}
}
