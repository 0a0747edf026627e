/*
 * XML subclass of ConvertBase that holds a fixed ini file name; its convert returns 0, ERR_OK, and
 * its private config reader returns null.
 */
package com.ralbevex.transform;

import java.io.IOException;

/**
*
* This class will Transform OracleWebSystems custom XML to custom HTML
* using KeyView SDK Library in a Java environment. 
*
* ConvertXML.java
*
*/

	public class ConvertXML extends ConvertBase {
		
		/**
		 * A private constant, so it is independent of the ini file stored through the inherited
		 * setIniFile.
		 */
		private static final String iniFile = "fw_xmltemplate.ini";
		

		public int convert(String keyviewDir, String dataFile, String outputFileDir,
				 String template, String imageDir, String imageUrl, String ContentId, 
				 String VariantId,String idrFile, String option
				 ){
			
			int ret =  0;
			
			return ret;
		}
		
		
		/**
		 * Declares IOException but returns null without reading the named file.
		 */
		private Object [] processXMLConfigFile(String xmlConfigFileName) throws IOException {
			return null;
		}





	}
