/*
 * Stand-in for the asset API's type definition (the host is not here): the description and kind
 * from the AssetType table, the attributes, parent attributes and associations of the type.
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
	private List<AttributeDef> parents = Collections.emptyList();
	private List<AssetAssociationDef> associations = new ArrayList<AssetAssociationDef>();

	public AssetTypeDefImpl(String name, String subtype, String description, boolean flex, List<AttributeDef> attributes) {
		this.name = name;
		this.subtype = subtype;
		this.description = description;
		this.flex = flex;
		this.attributes = attributes;
	}

	public AssetTypeDefImpl(String name, String subtype, String description, boolean flex, List<AttributeDef> attributes,
			List<AttributeDef> parents, List<AssetAssociationDef> associations) {
		this(name, subtype, description, flex, attributes);
		this.parents = parents;
		this.associations = associations;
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
		return parents;
	}

	public List<AssetAssociationDef> getAssociations() {
		return associations;
	}

	public Properties getProperties() {
		return () -> flex;
	}
}
