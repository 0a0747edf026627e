/*
 * Declares the single operation that selects a template type for HTML output.
 */
package com.ralbevex.transform;

/**
 *
 * This interface defines (OracleWebSystems XML) HTML Template methods in
 * the KeyView SDKs
 *
 * HTMLTemplate.java
 *
 */

public interface HTMLTemplate {

  public void setTemplateType(String templateFile);
  
}
