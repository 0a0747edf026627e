/*
 * Stand-in for the host composition API's manager of slots (the host is not here): slots are rows
 * of the Slots table.
 */
package com.ralbevex.composition.slots;

import java.util.Map;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.BaseFlexManager;

public class SlotsManager extends BaseFlexManager {

	public static final String primaryassettype = "primaryassettype";
	public static final String primaryassetid = "primaryassetid";

	private static final String[] COLUMNS = { "id", "name", "context", "site", "primaryasset", primaryassettype,
			primaryassetid, "templatename", "asset", "arguments", "pageurl", "editroles", "status" };

	public SlotsManager(ICS ics, String type) {
		super(ics, type);
	}

	public Slot create() {
		return new Slot();
	}

	/** The stored slot of that id; depth (how much of the slot's content to read) is not needed. */
	public ComplexAsset load(String id, int depth) throws AssetException {
		RowList row = (RowList) LocalICS.sql(ics, "SELECT * FROM Slots WHERE id=?", Long.valueOf(id));
		if (row == null || !row.hasData())
			throw new AssetException("No slot " + id);
		Slot slot = new Slot();
		try {
			for (String c : COLUMNS)
				slot.set(c, row.getObject(c));
		} catch (NoSuchFieldException e) {
			throw new AssetException(e.getMessage());
		}
		return slot;
	}

	/** Stores the slots, giving new ones an id. */
	public void saveAll(ComplexAsset[] slots) throws AssetException {
		for (ComplexAsset s : slots) {
			Map<String, Object> f = ((Slot) s).fields();
			if (f.get("id") == null)
				f.put("id", Long.valueOf(ics.genID(true)));
			Object[] values = new Object[COLUMNS.length];
			for (int i = 0; i < values.length; i++)
				values[i] = f.get(COLUMNS[i]);
			LocalICS.sql(ics, "MERGE INTO Slots KEY(id) VALUES (" + "?,".repeat(COLUMNS.length - 1) + "?)", values);
			if (ics.GetErrno() == LocalICS.SQL_ERROR)
				throw new AssetException(ics.GetVar("errdetail1"));
		}
	}
}
