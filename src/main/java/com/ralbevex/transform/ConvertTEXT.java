/*
 * Text-output subclass of ConvertBase whose convert returns status 0, ERR_OK, and reads neither
 * its arguments nor the inherited settings.
 */
package com.ralbevex.transform;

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
   * No conversion is performed; always returns 0.
   *
   */
public int convert(String keyviewDir, String dataFile, String outputFileDir,
			 String template, String imageDir, String imageUrl, String ContentId, 
			 String VariantId,String idrFile, String option
			 ) {

	  int ret = 0;

	  return ret;
}

}
