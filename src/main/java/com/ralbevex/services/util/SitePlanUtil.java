/*
 * Reads and bumps per-node version numbers in the SitePlanTree table so that a site plan
 * drag-and-drop can be checked against concurrent changes. The caller passes two or three node
 * beans carrying the nid and the oversion it last saw. One method fetches the current rows through
 * a prepared statement into a map keyed by nid. The check and trace methods copy the stored
 * version and nid onto the caller's beans, and the update method increments a node's stored
 * version. Beans are changed in place, so callers read cversion and nid back from the list they
 * passed in.
 */
package com.ralbevex.services.util;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.services.beans.entity.SitePlanNodeBean;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SitePlanUtil {

	public static final String TABLENAME = "SitePlanTree";

	public static final String PUBLICATION = "Publication";
	private static final String NID = "nid";
	private static final String OTYPE = "otype";
	private static final String OID = "oid";
	private static final String OVERSION = "oversion";

	protected static String getDNDTripleNodedsSQL = "select nid,oid,otype,oversion FROM  SitePlanTree where nid in ( ?,?,? )";
	protected static String getDNDTargetChildSQL = "select nid,oid,otype,oversion FROM  SitePlanTree where nid in ( ?,? )";

	protected static String updateOversionSQL = "update SitePlanTree set oversion = oversion+1 where nid = ? ";
	protected static String updateNullOversionSQL = "update SitePlanTree set oversion = 1 where nid = ? ";

	public String getTableName() {
		return TABLENAME;
	}

	/**
	 * Runs the prepared query and turns each row into a node bean keyed by its nid as a string. An
	 * empty oversion column gives a bean with no version; otherwise the number is parsed. A row
	 * missing a field is skipped after its stack trace is printed, and no rows yields an empty
	 * map.
	 */
	public static Map<String, SitePlanNodeBean> FetchDNDSitePlanNodes(
			ICS ics, PreparedStmt ps, StatementParam param) {
		Map<String, SitePlanNodeBean> nodes = new HashMap<String, SitePlanNodeBean>();

		IList result = ics.SQL(ps, param, true);
		if (null != result && result.hasData()) {
			for (int j = 0; j < result.numRows(); j++) {
				// IList rows are 1-based, so loop index j maps to row j + 1.
				result.moveTo(j + 1);
				try {
					String nid = result.getValue(NID);
					String oid = result.getValue(OID);
					String otype = result.getValue(OTYPE);
					String oversion = result.getValue(OVERSION);

					if (oversion == null || oversion.length() == 0) {
						nodes.put(nid, new SitePlanNodeBean(Long.valueOf(nid),
								Long.valueOf(oid), otype));
					} else {
						nodes.put(nid, new SitePlanNodeBean(Long.valueOf(nid),
								Long.valueOf(oid), otype, Integer
										.valueOf(oversion)));
					}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}
		return nodes;

	}

	/**
	 * Returns true only when every passed node's oversion matches the stored one. Both null counts
	 * as a match, and exactly one null or differing numbers as a mismatch; for example a bean at 3
	 * against a stored 4 gives false. The loop stops at the first mismatch, so later beans keep
	 * their old cversion and nid.
	 */
	public static boolean isValidDNDPlaced(ICS ics, List<SitePlanNodeBean> nodes) {
		boolean oversion = true;
		PreparedStmt ps = null;
		// Exactly two nodes use the two-placeholder query; any other count uses the
		// three-placeholder one, so placeholder count must match the list size.
		if (nodes.size() == 2) {
			ps = new PreparedStmt(getDNDTargetChildSQL, Collections
					.singletonList(TABLENAME));
		} else {
			ps = new PreparedStmt(getDNDTripleNodedsSQL, Collections
					.singletonList(TABLENAME));
		}

		StatementParam param = ps.newParam();
		// Placeholders are bound in list order as BIGINT nids.
		for (int c = 0; c < nodes.size(); c++) {
			SitePlanNodeBean node = nodes.get(c);
			ps.setElement(c, Types.BIGINT);
			param.setLong(c, node.getNid());
		}

		Map<String, SitePlanNodeBean> dndnodes = FetchDNDSitePlanNodes(ics, ps,
				param);

		for (int c = 0; c < nodes.size() && oversion; c++) {
			SitePlanNodeBean node = nodes.get(c);
			// Lookup uses String.valueOf of the nid to match the map keys built from the nid
			// column.
			SitePlanNodeBean spnNode = dndnodes.get(String.valueOf(node
					.getNid()));
			if (spnNode == null) {
				oversion = false;
				break;
			}
			// The stored version is recorded on the caller's bean before comparing, so the caller
			// sees it even when this node fails the check.
			node.setCversion(spnNode.getOversion());
			if (node.getOversion() != null && spnNode.getOversion() != null) {
				if (node.getOversion().intValue() != spnNode.getOversion()
						.intValue()) {
					oversion = false;
				}
			} else if (node.getOversion() != null
					|| spnNode.getOversion() != null) {
				oversion = false;
			}
			node.setNid(spnNode.getNid());
		}
		return oversion;
	}

	/**
	 * A bean with a version increments the stored version; a bean with none sets it to 1. The
	 * choice follows the bean, not the stored row, and the method always returns true.
	 */
	public static boolean updateNodeOversion(ICS ics, SitePlanNodeBean node) {
		boolean oversion = true;
		PreparedStmt ps = null;
		if (node.getOversion() != null) {
			ps = new PreparedStmt(updateOversionSQL, Collections
					.singletonList(TABLENAME));
		} else {
			ps = new PreparedStmt(updateNullOversionSQL, Collections
					.singletonList(TABLENAME));
		}

		StatementParam param = ps.newParam();

		ps.setElement(0, Types.BIGINT);
		param.setLong(0, node.getNid());

		ics.SQL(ps, param, true);
		return oversion;
	}

	/**
	 * Fetches the same rows as isValidDNDPlaced but skips the version comparison, copying the
	 * stored version and nid onto every passed bean. Always returns true.
	 */
	public static boolean traceDNDPlaced(ICS ics, List<SitePlanNodeBean> nodes) {
		boolean oversion = true;
		PreparedStmt ps = null;
		if (nodes.size() == 2) {
			ps = new PreparedStmt(getDNDTargetChildSQL, Collections
					.singletonList(TABLENAME));
		} else {
			ps = new PreparedStmt(getDNDTripleNodedsSQL, Collections
					.singletonList(TABLENAME));
		}

		StatementParam param = ps.newParam();
		for (int c = 0; c < nodes.size(); c++) {
			SitePlanNodeBean node = nodes.get(c);
			ps.setElement(c, Types.BIGINT);
			param.setLong(c, node.getNid());
		}

		Map<String, SitePlanNodeBean> dndnodes = FetchDNDSitePlanNodes(ics, ps,
				param);

		for (int c = 0; c < nodes.size(); c++) {
			SitePlanNodeBean node = nodes.get(c);
			SitePlanNodeBean spnNode = dndnodes.get(String.valueOf(node
					.getNid()));
			node.setCversion(spnNode.getOversion());
			node.setNid(spnNode.getNid());
		}

		return oversion;
	}
}
