/*
 * Thrown by a TransformerFormatRepository when no registered format or transformer matches a pair
 * of extensions; TransformerFactory turns it into a null result.
 */
package com.ralbevex.transformer.common;

import oracle.javatools.annotations.Exported;

@Exported
public class TransformerNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransformerNotFoundException(String message) {
		super(message);
	}
}
