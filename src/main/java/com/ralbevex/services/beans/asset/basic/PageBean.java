/*
 * Page asset bean that, unlike the Dimension and Slot beans, accepts any AssetId in setId with no
 * type check.
 */
package com.ralbevex.services.beans.asset.basic;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.asset.TypeBean;

import oracle.javatools.annotations.Exported;

/**
 * {@linkplain PageBean} is an annotated class representing a <code>Page</code>
 * asset type.
 */
@Exported
public final class PageBean extends AssetBean {
	private static final long serialVersionUID = -3067673273327524701L;

	/**
	 * Sets the {@linkplain AssetId} for this asset.
	 * 
	 * @param id
	 *            the {@linkplain AssetId} to set
	 */
	@Override
	public void setId(final AssetId id) {
		// Null and ids of any asset type are stored as given.
		this.id = id;
	}

	@Override
	public void setType(final TypeBean type) {
		this.type = type;
	}
}
