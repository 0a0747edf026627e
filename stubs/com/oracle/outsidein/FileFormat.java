/*
 * Stand-in for the Outside In file format identifiers (the library is not here): the formats the
 * project names.
 */
package com.oracle.outsidein;

public enum FileFormat {
	FI_PDF, FI_PNG, FI_BMP, FI_GIF, FI_TIFF, FI_HTML, FI_JPEGFIF, FI_XML, FI_TEXT, FI_HTML5,
	FI_JAVASCRIPT, FI_HTML_CSS, FI_TRUETYPEFONT, FI_RAWTEXT, FI_JSON, FI_WOFFFONT, FI_INTF, FI_SEARCHTEXT
}
