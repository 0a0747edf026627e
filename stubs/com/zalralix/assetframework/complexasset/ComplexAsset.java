/*
 * Stand-in for the host content server's asset of a complex type (the host is not here): the
 * field values of a row of its type's table.
 */
package com.zalralix.assetframework.complexasset;

import java.util.LinkedHashMap;
import java.util.Map;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAsset;

public class ComplexAsset implements IAsset {

	protected final String type;
	protected final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public ComplexAsset(String type) {
		this.type = type;
	}

	public void set(String field, Object value) {
		fields.put(field, value);
	}

	/** Marks the stored asset voided (status VO); answers errno. */
	public int Void(ICS ics) {
		LocalICS.sql(ics, "UPDATE " + type + " SET status='VO' WHERE id=?", fields.get("id"));
		return ics.GetErrno();
	}

	/** Sets the stored asset's updated date to now; answers errno. */
	public int touch(ICS ics, boolean updateDate, boolean updateUser) {
		LocalICS.sql(ics, "UPDATE " + type + " SET updateddate=CURRENT_TIMESTAMP WHERE id=?", fields.get("id"));
		return ics.GetErrno();
	}
}
