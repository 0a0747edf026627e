/*
 * Stand-in for the asset API's condition factory (the host is not here).
 */
package com.ralbevex.assetapi.query;

public class ConditionFactory {

	public static Condition createCondition(final String field, final OpTypeEnum op, final Object value) {
		return new Condition() {
			public String getField() {
				return field;
			}

			public OpTypeEnum getOperator() {
				return op;
			}

			public Object getValue() {
				return value;
			}
		};
	}
}
