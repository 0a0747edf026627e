/*
 * Stand-in for the asset API's site (the host is not here): a row of the Publication table.
 */
package com.ralbevex.assetapi.site;

public interface Site {

	/** The preview setting; "None" when preview is off. */
	String getCSPreview();

	String getWebroot();
}
