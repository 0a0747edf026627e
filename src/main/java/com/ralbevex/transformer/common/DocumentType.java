/*
 * Enumerates four broad document kinds, each paired with one lowercase word.
 */
package com.ralbevex.transformer.common;

import oracle.javatools.annotations.Exported;

/**
 * Enumeration of document types.
 * 
 * 
 */
@Exported
public enum DocumentType {
	/**
	 * document types that are primarily text based.
	 */
	TEXT("text"),
	/**
	 * type for all spreadsheet types.
	 */
	SPREADSHEET("spreadsheet"),
	/**
	 * type for all presentation types.
	 */
	PRESENTATION("presentation"),
	/**
	 * type for drawing type documents
	 */
	DRAWING("drawing");

	/**
	 * extension values for the document types
	 */
	private String extensions;

	/**
	 * private constructor to set extension values.
	 * @param extensions
	 */
	private DocumentType(String extensions) {
		// Despite the field's name, each constant stores a single word equal to its own name in
		// lowercase, such as "spreadsheet", not a list of file extensions.
		this.extensions = extensions;
	}

	/**
	 * Returns document extension values
	 * @return
	 */
	public String getExtensions() {
		// SPREADSHEET.getExtensions() returns "spreadsheet".
		return this.extensions;
	}
}
