/*
 * Stand-in for the asset API's query condition (the host is not here): a field, an operator and
 * a value.
 */
package com.ralbevex.assetapi.query;

public interface Condition {

	String getField();

	OpTypeEnum getOperator();

	Object getValue();
}
