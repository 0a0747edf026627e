/*
 * Stand-in for the host content server's attribute definition (the host is not here): a name, a
 * type, whether it is a meta-data (table column) attribute, one value, no default.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;

public class AttributeDefImpl implements AttributeDef {

	private final String name;
	private final AttributeTypeEnum type;
	private final boolean meta;
	private String description;

	public AttributeDefImpl(String name, AttributeTypeEnum type) {
		this(name, type, false);
	}

	public AttributeDefImpl(String name, AttributeTypeEnum type, boolean meta) {
		this.name = name;
		this.type = type;
		this.meta = meta;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AttributeTypeEnum getType() {
		return type;
	}

	public boolean isMetaDataAttribute() {
		return meta;
	}

	public boolean isDataMandatory() {
		return false;
	}

	public AttributeDefProperties getProperties() {
		return new AttributeDefProperties() {
			public ValueCount getValueCount() {
				return ValueCount.SINGLE;
			}

			public Object getDefaultValue() {
				return null;
			}

			public String getAssetType() {
				return null;
			}

			public long getAttributeId() {
				return 0;
			}
		};
	}
}
