/*
 * Stand-in for the asset API's type definition (the host is not here): the description and kind
 * from the AssetType table, one meta-data attribute per column of the type's table.
 */
package com.ralbevex.assetapi.def;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetTypeDefImpl implements AssetTypeDef {

	private final String name;
	private final String subtype;
	private final String description;
	private final boolean flex;
	private final List<AttributeDef> attributes;

	public AssetTypeDefImpl(String name, String subtype, String description, boolean flex, List<AttributeDef> attributes) {
		this.name = name;
		this.subtype = subtype;
		this.description = description;
		this.flex = flex;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getDescription() {
		return description;
	}

	public AttributeDef getAttributeDef(String attribute, boolean meta) {
		for (AttributeDef a : attributes) {
			if (a.getName().equalsIgnoreCase(attribute) && a.isMetaDataAttribute() == meta)
				return a;
		}
		return null;
	}

	public List<AttributeDef> getAttributeDefs() {
		return attributes;
	}

	public List<AttributeDef> getParentDefs() {
		return Collections.emptyList();
	}

	public List<AssetAssociationDef> getAssociations() {
		return new ArrayList<AssetAssociationDef>();
	}

	public Properties getProperties() {
		return () -> flex;
	}
}
