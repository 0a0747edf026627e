package com.ralbevex.transform;

/**
 *
 * This interface defines (OracleWebSystems XML) Template methods in
 * the KeyView SDKs
 *
 * XMLTemplate.java
 *
 */


public interface XMLTemplate {

	/**
	 *
	 * This methods sets the configuration file to be used, also
	 * based on content (eg. graphs, labels) that need to show up
	 * in output files.
	 *
	 */
	public void setTemplateType(String templateFile);


}
