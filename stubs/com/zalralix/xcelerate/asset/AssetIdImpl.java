/*
 * Stand-in for the host content server's asset id (the host is not here): a type and a number,
 * equal by both, written "Type:id".
 */
package com.zalralix.xcelerate.asset;

import java.util.Objects;

import com.ralbevex.assetapi.data.AssetId;

public class AssetIdImpl implements AssetId {

	private static final long serialVersionUID = 1L;
	private final String type;
	private final long id;

	public AssetIdImpl(String type, long id) {
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AssetId && id == ((AssetId) o).getId() && Objects.equals(type, ((AssetId) o).getType());
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, id);
	}

	@Override
	public String toString() {
		return type + ":" + id;
	}
}
