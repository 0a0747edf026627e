/*
 * Stand-in for the host content server's delivery type of destinations (the host is not here): a
 * row of DeliveryType (id, name, dtype).
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

public class DeliveryType {

	private final RowList row;

	private DeliveryType(RowList row) {
		this.row = row;
	}

	/** The delivery type whose field has that value, or null. */
	public static DeliveryType Load(ICS ics, String field, String value) {
		RowList row = (RowList) LocalICS.sql(ics, "SELECT * FROM DeliveryType WHERE " + field + "=?", value);
		return row == null || !row.hasData() ? null : new DeliveryType(row);
	}

	public String Get(String field) {
		try {
			return row.getValue(field);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
