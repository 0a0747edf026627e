/*
 * HTML-output subclass of ConvertBase that inherits all of its settings and error reporting; its
 * convert writes the data file as HTML to the output file and returns a KeyViewError code.
 */
package com.ralbevex.transform;

import com.oracle.outsidein.FileFormat;

import java.io.IOException;

/**
*
* This class will Transform OracleWebSystems custom XML to HTML
* using KeyView SDK Library in a Java environment. 
*
* ConvertHTML.java
* 
*/
 
public class ConvertHTML extends ConvertBase {

	/**
	 *
	 * Configuration processing is not performed; always returns null.
	 * @param String
	 * @return Object[]
	 *
	 */

	private Object [] processXMLConfigFile(String xmlConfigFileName) throws IOException {

		// The IOException in the signature is never thrown by this body.
		return null;

	}

	/**
	 *
	 * Converts dataFile to HTML in the file outputFileDir; 0 (ERR_OK) on success.
	 *
	 */
 	public int convert(String keyviewDir, String dataFile, String outputFileDir,
			 String template, String imageDir, String imageUrl, String requestId, 
			 String variantId, String idrFile, String option
			 ){
		
		int ret =  export(dataFile, outputFileDir, FileFormat.FI_HTML);

		return ret;
	}



}
