/*
 * Restricts an asset bean to the Dimension asset type. setId and setType pass the incoming type
 * string through verifyDimensiontype, which throws IllegalArgumentException on any other value, so
 * a rejected call leaves the bean unchanged. The two attribute-name constants are declared for
 * callers and are not read in this class.
 */
package com.ralbevex.services.beans.asset.basic;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.asset.TypeBean;

import oracle.javatools.annotations.Exported;

/**
 * {@linkplain DimensionBean} is an annotated class representing a
 * <code>Dimension</code> asset type.
 */

@Exported
public final class DimensionBean extends AssetBean {
	private static final long serialVersionUID = -5402124012077433880L;
	public static final String DIMENSION = "Dimension";
	public static final String DIMENSION_ATTRIBUTE = "Dimension";
	public static final String DIMENSION_PARENT_ATTRIBUTE = "Dimension-parent";

	/**
	 * Sets the {@linkplain AssetId} for this asset. Asset type in the
	 * {@linkplain AssetId} must be {@linkplain DimensionBean#DIMENSION}
	 * following the initialization of this bean class or it will throw an
	 * {@linkplain IllegalArgumentException}.
	 * 
	 * @param id
	 *            the {@linkplain AssetId} to set
	 * @throws IllegalArgumentException
	 */
	@Override
	public void setId(final AssetId id) {
		// A null id fails with NullPointerException at getType, before any type check runs.
		if(verifyDimensiontype(id.getType()))
			this.id = id;
	}

	@Override
	public void setType(final TypeBean type) {
		if (verifyDimensiontype(type.getType()))
			this.type = type;
	}

	/**
	 * Verifies the asset type for this {@link DimensionBean} class.
	 * 
	 * @param type
	 *            the asset type to be verified
	 * @return if the asset type is {@linkplain DimensionBean#DIMENSION}
	 * @throws IllegalArgumentException
	 *             if the asset type is not
	 *             {@linkplain DimensionBean#DIMENSION}
	 */
	private static boolean verifyDimensiontype(final String type) {
		// Calling equals on the constant makes a null type throw IllegalArgumentException rather
		// than NullPointerException.
		if (!DIMENSION.equals(type))
			throw new IllegalArgumentException("Illegal asset type: " + type);
		// Reached only on a match, so the method never returns false.
		return true;
	}

}
