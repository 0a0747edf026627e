package com.ralbevex.transformer.common;

import java.io.InputStream;

import oracle.javatools.annotations.Exported;

/**
 * An interface for defining document transformations.
 * 
 */
@Exported
public interface DocumentTransformer {
	/**
	 * Sets the configuration for this Transformer
	 * 
	 * @param configuration
	 *            the {@link Configuration} for the transformer
	 */
	public void setConfiguration(Configuration configuration);

	/**
	 * This methods loads the file specified in input to Inputstream and returns
	 * Inputstream.
	 * 
	 * @param input
	 *            File to be transformer
	 * @param output
	 *            Output format.
	 * @return Inputstream returns containing the contents of the input file
	 */
	public InputStream getBytesAsStream(String input, TransformerFormat output);

	/**
	 * Each implementation of this method may have logic unique to the
	 * particular transformer.
	 * 
	 * This method transforms the input and returns an output string
	 * representation of the transformed content.
	 * 
	 * @param input
	 *            handle to the input to transform
	 * @param outputformat
	 *            output format
	 * @return a string of the transformed output
	 */
	public String getOutputDocument(String input, TransformerFormat outputformat);

	/**
	 * Each implementation of this method may have logic unique to the
	 * particular transformer.
	 * 
	 * This method transforms the input and returns an output string
	 * representation of the transformed content.
	 * 
	 * @param input
	 *            handle to the input to transform
	 * @param outputformat
	 *            output format
	 * @param inputfileExt
	 *            input file extension
	 * @return a string of the transformed output
	 */
	public String getOutputDocument(String input, String inputfileExt,
			TransformerFormat outputformat);

	/**
	 * Releases the written out files during conversion .
	 * 
	 */
	public void release();

}
