/*
 * Implements HTMLTemplate with a setTemplateType that has an empty body, so it keeps no state.
 */
package com.ralbevex.transform;

/**
*
* This class implements HTMLTemplate Interface methods in
* the KeyView SDKs for the oracle's Transform Class
*
* HTMLTemplateImpl.java
* 
*/

public class HTMLTemplateImpl implements HTMLTemplate {

	public void setTemplateType(String template){
	}

}
