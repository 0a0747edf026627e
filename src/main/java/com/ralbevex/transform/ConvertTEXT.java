/*
 * Text-output subclass of ConvertBase whose convert writes the data file's text to the output file
 * and returns a KeyViewError code; it reads none of the inherited settings.
 */
package com.ralbevex.transform;

import com.oracle.outsidein.FileFormat;

/**
*
* This class will Transform data to text files
* 
*
* ConvertTEXT.java
* 
*/

public class ConvertTEXT extends ConvertBase {

  /**
   *
   * Converts dataFile to text in the file outputFileDir; 0 (ERR_OK) on success.
   *
   */
public int convert(String keyviewDir, String dataFile, String outputFileDir,
			 String template, String imageDir, String imageUrl, String ContentId, 
			 String VariantId,String idrFile, String option
			 ) {

	  int ret = export(dataFile, outputFileDir, FileFormat.FI_TEXT);

	  return ret;
}

}
