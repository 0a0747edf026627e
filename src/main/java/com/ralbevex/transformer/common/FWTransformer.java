/*
 * Acts as a front DocumentTransformer that picks a concrete transformer on every call. It uses the
 * input file's extension, or one given by the caller, with the output format's extension to ask
 * TransformerFactory for a delegate. It stores that delegate in a field and forwards the call to
 * it. setConfiguration must come first, since every lookup reads its properties, and release acts
 * only on the delegate chosen most recently.
 */
package com.ralbevex.transformer.common;

import java.io.InputStream;

import oracle.javatools.annotations.Exported;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class performs the file conversion to a specified file format ex:
 * pdf,html,xml,txt,jpg
 * 
 */

@Exported
public class FWTransformer implements DocumentTransformer {

	/**
	 * Its properties are passed to the factory, which wraps them in a fresh configuration for each
	 * delegate.
	 */
	private Configuration transformerConfiguration;

	private static final Log log = LogFactory
			.getLog("oracle.wcsites");

	/**
	 * Each conversion call overwrites this field, or sets it to null when no transformer matches,
	 * so release can only free the latest one.
	 */
	DocumentTransformer transformer;

	public InputStream getBytesAsStream(String input,
			TransformerFormat outputformat) {
		// FilenameUtils returns the text after the last dot without the dot, so "report.doc" gives
		// "doc" and a name with no dot gives "".
		final String extension = FilenameUtils.getExtension(input);
		transformer = TransformerFactory.getTransformer(
				this.transformerConfiguration.getProperties(), extension,
				outputformat.getExtension());
		if (null != transformer) {
			return transformer.getBytesAsStream(input, outputformat);
		}
		// Null means the factory found no transformer for this pair of extensions.
		return null;

	}

	public String getOutputDocument(String input, TransformerFormat outputformat) {
		final String extension = FilenameUtils.getExtension(input);
		transformer = TransformerFactory.getTransformer(
				this.transformerConfiguration.getProperties(), extension,
				outputformat.getExtension());
		if (null != transformer) {
			return transformer.getOutputDocument(input, outputformat);
		}
		return null;
	}

	public String getOutputDocument(String input, String inputfileExt,
			TransformerFormat outputformat) {
		// An explicit extension wins, and only null falls back to the file name; an empty string
		// is used as it stands.
		String extension = inputfileExt;
		if (null == extension) {
			extension = FilenameUtils.getExtension(input);
		}
		transformer = TransformerFactory.getTransformer(
				this.transformerConfiguration.getProperties(), extension,
				outputformat.getExtension());
		if (null != transformer) {
			// The caller's inputfileExt is forwarded as given, possibly null, not the extension
			// resolved above.
			return transformer.getOutputDocument(input, inputfileExt,
					outputformat);
		}
		return null;

	}

	public void release() {
		// Does nothing when no lookup has run yet or the last one found nothing.
		if (null != transformer) {
			transformer.release();
		}
	}

	public void setConfiguration(Configuration configuration) {
		transformerConfiguration = configuration;

	}
}
