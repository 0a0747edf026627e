/*
 * Stand-in for the host content server's site plan node (the host is not here): a row of
 * SitePlanTree, with the nodes whose changes are saved with it. Changed fields are written when
 * the node is saved.
 */
package com.zalralix.xcelerate.site;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

public class SitePlanNode {

	private final RowList row;
	private Integer version;
	private final Vector<SitePlanNode> pending = new Vector<SitePlanNode>();
	private final Map<String, Object> changes = new LinkedHashMap<String, Object>();

	private SitePlanNode(RowList row) throws NoSuchFieldException {
		this.row = row;
		String v = row.getValue("oversion");
		version = v == null ? null : Integer.valueOf(v);
	}

	/** The node of that id, or null. */
	public static Object Load(ICS ics, Long nid) {
		RowList row = (RowList) LocalICS.sql(ics, "SELECT * FROM SitePlanTree WHERE nid=?", nid);
		try {
			return row == null || !row.hasData() ? null : new SitePlanNode(row);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	public String Get(String field) {
		if (changes.containsKey(field))
			return changes.get(field) == null ? null : String.valueOf(changes.get(field));
		try {
			return row.getValue(field);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private Long number(String field) {
		String v = Get(field);
		return v == null ? null : Long.valueOf(v);
	}

	public Long GetNodeId() {
		return number("nid");
	}

	public Long GetParentId() {
		return number("nparentid");
	}

	public Long GetObjectId() {
		return number("oid");
	}

	public Integer GetNodeVersion() {
		return version;
	}

	public void SetNodeVersion(Integer version) {
		this.version = version;
	}

	public Vector<SitePlanNode> getPendingNodeList() {
		return pending;
	}

	public void AddToPendingList(SitePlanNode node) {
		pending.add(node);
	}

	/** Changes a field (a column of SitePlanTree) until the node is saved. */
	public void Set(String field, Object value) {
		changes.put(field, value);
	}

	/** Writes the changed fields of this node and of its pending nodes, then empties the list. */
	public void Save(ICS ics) {
		for (SitePlanNode node : pending)
			node.Save(ics);
		pending.clear();
		if (changes.isEmpty())
			return;
		StringBuilder set = new StringBuilder();
		List<Object> values = new ArrayList<Object>(changes.values());
		for (String field : changes.keySet())
			set.append(set.length() == 0 ? "" : ", ").append(field).append("=?");
		values.add(GetNodeId());
		LocalICS.sql(ics, "UPDATE SitePlanTree SET " + set + " WHERE nid=?", values.toArray());
		changes.clear();
	}
}
