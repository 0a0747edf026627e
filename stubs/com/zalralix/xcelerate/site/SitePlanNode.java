/*
 * Stand-in for the host content server's site plan node (the host is not here): a row of
 * SitePlanTree, with the nodes whose changes are saved with it.
 */
package com.zalralix.xcelerate.site;

import java.util.Vector;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

public class SitePlanNode {

	private final RowList row;
	private Integer version;
	private final Vector<SitePlanNode> pending = new Vector<SitePlanNode>();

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
}
