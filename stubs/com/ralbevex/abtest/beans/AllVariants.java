/*
 * Stand-in for the host A/B test API's variants of a test (the host is not here), kept as JSON in the
 * test asset.
 */
package com.ralbevex.abtest.beans;

import java.util.ArrayList;
import java.util.List;

public class AllVariants {

	private List<SingleVariant> variants = new ArrayList<SingleVariant>();

	public List<SingleVariant> getVariants() {
		return variants;
	}

	public void setVariants(List<SingleVariant> variants) {
		this.variants = variants;
	}

	/** The variant of that name, or null. */
	public SingleVariant getVariant(String name) {
		for (SingleVariant v : variants) {
			if (v.getName().equals(name))
				return v;
		}
		return null;
	}
}
