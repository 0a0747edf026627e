/*
 * HTML-output subclass of ConvertBase that inherits all of its settings and error reporting; its
 * convert returns 0 without touching any argument or inherited field.
 */
package com.ralbevex.transform;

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
	 * No conversion is performed; always returns 0.
	 *
	 */
 	public int convert(String keyviewDir, String dataFile, String outputFileDir,
			 String template, String imageDir, String imageUrl, String requestId, 
			 String variantId, String idrFile, String option
			 ){
		
		// 0 equals KeyViewError.ERR_OK, which getErrMessage maps to "0".
		int ret =  0;

		return ret;
	}



}
