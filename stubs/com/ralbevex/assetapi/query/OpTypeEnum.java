/*
 * Stand-in for the asset API's condition operators (the host is not here).
 */
package com.ralbevex.assetapi.query;

public enum OpTypeEnum {
	EQUALS
}
