/*
 * Stand-in for the asset API's blob address (the host is not here).
 */
package com.ralbevex.assetapi.data;

public class BlobAddressImpl implements BlobObject.BlobAddress {

	private final String table;
	private final String idColumn;
	private final Object identifier;
	private final String dataColumn;

	public BlobAddressImpl(String table, String idColumn, Object identifier, String dataColumn) {
		this.table = table;
		this.idColumn = idColumn;
		this.identifier = identifier;
		this.dataColumn = dataColumn;
	}

	public Object getIdentifier() {
		return identifier;
	}

	public String getTable() {
		return table;
	}

	public String getIdColumn() {
		return idColumn;
	}

	public String getDataColumn() {
		return dataColumn;
	}
}
