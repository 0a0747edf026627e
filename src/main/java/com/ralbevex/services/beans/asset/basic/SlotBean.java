/*
 * Slot asset bean that checks the asset type in setId and setType through verifySlottype. Anything
 * but Slot throws IllegalArgumentException and leaves the state untouched. It also carries a
 * separate included AssetId, which is stored and returned without any type check. The class is not
 * final, so subclasses inherit these checks.
 */
package com.ralbevex.services.beans.asset.basic;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.asset.TypeBean;

import oracle.javatools.annotations.Exported;

/**
 * {@linkplain SlotBean} is an annotated class representing a <code>Slot</code>
 * asset type.
 */
@Exported
public class SlotBean extends AssetBean {
	private static final long serialVersionUID = 4627325001624427406L;
	public static final String SLOT = "Slot";
	/**
	 * Not checked against SLOT, so any asset type or null may be held here.
	 */
	private AssetId includedAsset;

	/**
	 * Sets the {@linkplain AssetId} for this asset. Asset type in the
	 * {@linkplain AssetId} must be {@linkplain SlotBean#SLOT} following the
	 * initialization of this bean class or it will throw an
	 * {@linkplain IllegalArgumentException}.
	 * 
	 * @param id
	 *            the {@linkplain AssetId} to set
	 * @throws IllegalArgumentException
	 */
	@Override
	public void setId(final AssetId id) {
		// A null id fails with NullPointerException at getType, and a mismatched type throws
		// before the field changes.
		if(verifySlottype(id.getType()))
			this.id = id;
	}

	@Override
	public void setType(final TypeBean type) {
		if(verifySlottype(type.getType()))
			this.type = type;
	}

	/**
	 * Sets the included {@linkplain AssetId}.
	 * 
	 * @param includedAsset
	 *            the {@linkplain AssetId} to include
	 */
	public void setIncludedAsset(final AssetId includedAsset) {
		this.includedAsset = includedAsset;
	}

	/**
	 * Gets the included {@linkplain AssetId}.
	 * 
	 * @return the included {@linkplain AssetId}
	 */
	public AssetId getIncludedAsset(){
		return includedAsset;
	}
	
	/**
	 * Verifies the asset type for this {@link SlotBean} class.
	 * 
	 * @param type
	 *            the asset type to be verified
	 * @return if the asset type is {@linkplain SlotBean#SLOT}
	 * @throws IllegalArgumentException
	 *             if the asset type is not {@linkplain SlotBean#SLOT}
	 */
	private static boolean verifySlottype(final String type) {
		// A null type is rejected with IllegalArgumentException, because equals is called on the
		// constant.
		if(!SLOT.equals(type))
			throw new IllegalArgumentException("Illegal asset type: " + type);
		return true;
	}
}
