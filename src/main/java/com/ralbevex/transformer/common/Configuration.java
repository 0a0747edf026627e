package com.ralbevex.transformer.common;

import java.util.Properties;

import oracle.javatools.annotations.Exported;

/**
 * 
 * Configuration -- an interface Holds the properties for file conversion
 */
@Exported
public interface Configuration {
	/**
	 * 
	 * Returns Properties
	 * 
	 * @return
	 */
	public Properties getProperties();

	/**
	 * Gets the Transformer specific to input/outputfiles
	 */
	public Transformer getTransformer();
}
