/*
 * Stand-in for the host content server's attribute definition (the host is not here): a name, a
 * type, whether it is a meta-data attribute; whether a value is required, how many values it takes,
 * the asset type of its asset values and its default (by default: optional, one value, no default).
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeDefProperties.ValueCount;
import com.ralbevex.assetapi.def.AttributeTypeEnum;

public class AttributeDefImpl implements AttributeDef {

	private final String name;
	private final AttributeTypeEnum type;
	private final boolean meta;
	private String description;
	private boolean mandatory;
	private ValueCount valueCount = ValueCount.SINGLE;
	private String assetType;
	private Object defaultValue;

	public AttributeDefImpl(String name, AttributeTypeEnum type) {
		this(name, type, false);
	}

	public AttributeDefImpl(String name, AttributeTypeEnum type, boolean meta) {
		this.name = name;
		this.type = type;
		this.meta = meta;
	}

	public AttributeDefImpl(String name, AttributeTypeEnum type, boolean meta, String description, boolean mandatory,
			ValueCount valueCount, String assetType, Object defaultValue) {
		this(name, type, meta);
		this.description = description;
		this.mandatory = mandatory;
		this.valueCount = valueCount;
		this.assetType = assetType;
		this.defaultValue = defaultValue;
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
		return mandatory;
	}

	public AttributeDefProperties getProperties() {
		return new AttributeDefProperties() {
			public ValueCount getValueCount() {
				return valueCount;
			}

			public Object getDefaultValue() {
				return defaultValue;
			}

			public String getAssetType() {
				return assetType;
			}

			public long getAttributeId() {
				return 0;
			}
		};
	}
}
