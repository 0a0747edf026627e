/*
 * Pairs loading a WordDocument from a path with saving it after changes made through its methods.
 */
package com.ralbevex.transformer.common;

import oracle.javatools.annotations.Exported;

/**
 * 
 * Word Document Manager -- to preserve format while transforming to XML.
 * 
 */

@Exported
public interface WordDocumentManager {

	WordDocument readDocument(String documentPath);

	void saveDocument(WordDocument document);
}
