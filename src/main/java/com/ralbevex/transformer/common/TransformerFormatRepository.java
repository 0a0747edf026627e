/*
 * Declares how transformer entries and formats are found by extension or mimetype;
 * TransformerFactory relies only on getValidTransformer.
 */
package com.ralbevex.transformer.common;

import oracle.javatools.annotations.Exported;

/**
 * TransformerFactory expects the entry from getValidTransformer to carry a classname property, and
 * treats the thrown exception as "no match".
 */
@Exported
public interface TransformerFormatRepository {

	/**
	 * Returns the transformer available for the given input and output file
	 * formats.
	 * 
	 * @param from
	 *            the format of the input file
	 * @param to
	 *            the format to convert to
	 * 
	 * @return the appropriate instance of a Transformer
	 */
	public Transformer getValidTransformer(final String from, final String to)
			throws TransformerNotFoundException;

	/**
	 * Returns the TransformerFormat for a given file extension.
	 * 
	 * @param extension
	 * @return
	 */
	public TransformerFormat getFormatByExtension(String extension);

	/**
	 * Returns the TransformerFormat for the provided mimetype.
	 * 
	 * @param mimetype
	 * @return
	 */
	public TransformerFormat getFormatByMimetype(String mimetype);
}
