/*
 * Stand-in for the asset API's attribute types (the host is not here).
 */
package com.ralbevex.assetapi.def;

public enum AttributeTypeEnum {
	ASSET, ASSETREFERENCE, STRING, INT, LONG, FLOAT, DATE, MONEY, URL, BLOB
}
