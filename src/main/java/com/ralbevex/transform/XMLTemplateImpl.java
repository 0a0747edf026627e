/*
 * Implements XMLTemplate and publishes HTML fragments as static strings for building a page and
 * its table of contents. The tokens that start with $ are placeholders that this class never fills
 * in; its setTemplateType has an empty body.
 */
package com.ralbevex.transform;

/**
*
* This class implements XMLTemplate Interface methods in
* the KeyView SDKs for the oracle's Transform Class
*
* XMLTemplateImpl.java
* 
*/

public class XMLTemplateImpl implements XMLTemplate {

	//XML Template elements:

	public static String pcMainTopXML= "<hr/>" +
		"$USERSUMMARY" + "<hr/>" +
		"$HEADER" + "<hr/>" ;

	/**
	 * These fragments are public static and not final, so any code can reassign them for every
	 * user at once.
	 */
	public static String pcMainBottomXML="$FOOTER";


	/**
	 * Each heading level from H1 to H6 opens its own list with a different numbering style: I, A,
	 * 1, i, a, then disc.
	 */
	public static String pcH1_STARTTOC = "<ol type=\"I\">";
	public static String pcH2_STARTTOC = "<ol type=\"A\">";
	public static String pcH3_STARTTOC = "<ol type=\"1\">";
	public static String pcH4_STARTTOC = "<ol type=\"i\">";
	public static String pcH5_STARTTOC = "<ol type=\"a\">";
	public static String pcH6_STARTTOC = "<ol type=\"disc\">";
	/**
	 * One list item per heading, linking to the $ANCHOR target with $TOCTE as its text.
	 */
	public static String pcHX_TOC = "<li><a xmlns:xlink=\"http://www.w3.org/1999/xlink\" xlink:href=\"#$ANCHOR\">$TOCTE</a></li>";
	public static String pcHX_ENDTOC = "</ol>";

	/**
	 * The block delimiters pair an opening list tag with its closing tag, as the TOC fragments do.
	 */
	public static String pcStartBlock = "<ol type=\"decimal\">";
	public static String pcEndBlock = "</ol>";



	public void setTemplateType(String template){
	}

}
