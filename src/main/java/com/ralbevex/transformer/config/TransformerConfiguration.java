/*
 * Pairs a set of Properties with the Transformer they configure. It is a plain holder: the
 * two-argument constructor sets both values, the no-argument constructor leaves both null, and
 * only the transformer can be replaced afterwards.
 */
package com.ralbevex.transformer.config;

import com.ralbevex.transformer.common.Configuration;
import com.ralbevex.transformer.common.Transformer;

import java.util.Properties;

public class TransformerConfiguration implements Configuration {

	private Transformer transformer;

	/**
	 * There is no setter, so properties stays null unless the two-argument constructor was used.
	 */
	private Properties properties;

	public TransformerConfiguration() {

	}

	public TransformerConfiguration(final Properties props, final Transformer trans) {
		// The given Properties object is stored by reference, so later changes made by the caller
		// are visible through getProperties.
		properties = props;
		transformer = trans;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.transformer.common.Configuration#getProperties()
	 */
	@Override
	public Properties getProperties() {
		return this.properties;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.transformer.common.Configuration#getTransformer()
	 */
	@Override
	public Transformer getTransformer() {
		return this.transformer;
	}

	public void setTransformer(Transformer trans) {
		this.transformer = trans;
	}

}
