/*
 * XML subclass of ConvertBase that holds a fixed ini file name; its convert writes the data file as
 * XML to the output file and returns a KeyViewError code, and its private config reader returns
 * null.
 */
package com.ralbevex.transform;

import com.oracle.outsidein.FileFormat;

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
			
			int ret =  export(dataFile, outputFileDir, FileFormat.FI_XML);
			
			return ret;
		}
		
		
		/**
		 * Declares IOException but returns null without reading the named file.
		 */
		private Object [] processXMLConfigFile(String xmlConfigFileName) throws IOException {
			return null;
		}





	}
