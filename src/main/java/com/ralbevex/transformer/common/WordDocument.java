/*
 * Declares the read, add, modify and remove operations on a document's custom properties and
 * bookmarks, each given as a map of names to values. The boolean results report success for each
 * operation.
 */
package com.ralbevex.transformer.common;

import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * 
 * Word Document interface -- to preserve format while transforming to XML.
 * 
 * 
 */
@Exported
public interface WordDocument {

	boolean addCustomProperties(Map<String, String> attributeMap);

	boolean addBookMarks(Map<String, String> attributeMap);

	boolean modifyCustomProperties(Map<String, String> attributeMap);

	boolean modifyBookMarks(Map<String, String> attributeMap);

	Map<String, String> readCustomProperties();

	Map<String, String> readBookMarks();

	/**
	 * Removal takes a single name, unlike the add and modify methods, which take a map.
	 */
	boolean removeCustomProperty(String attributeName);

	boolean removeBookMark(String bookmark);

}
