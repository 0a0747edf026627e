/*
 * Stand-in for the host content server's two-column list built in code (the host is not here).
 */
package com.zalralix.basic.common;

import COM.FutureTense.CS.RowList;

public class DoubleDynamicStringList extends RowList {

	public DoubleDynamicStringList(String column1, String column2) {
		super(column1, column2);
	}

	public void addRow(String value1, String value2) {
		super.addRow(value1, value2);
	}
}
