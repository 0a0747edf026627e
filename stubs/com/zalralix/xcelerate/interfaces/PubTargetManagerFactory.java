/*
 * Stand-in for the host content server's publishing destinations (the host is not here): rows of
 * PubTarget (deliverytype the id of a DeliveryType row), open to the sites of their
 * PubTargetPublication rows.
 */
package com.zalralix.xcelerate.interfaces;

import java.util.ArrayList;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public class PubTargetManagerFactory {

	public static IPubTargetManager make(final ICS ics) {
		return new IPubTargetManager() {
			public IPubTarget loadID(String id) throws AssetException {
				IPubTarget[] t = targets(LocalICS.sql(ics, "SELECT * FROM PubTarget WHERE id=?", Long.valueOf(id)));
				if (t.length == 0)
					throw new AssetException("No destination " + id);
				return t[0];
			}

			public IPubTarget[] findMatching(String site, String deliveryType, boolean b1, boolean b2) {
				return targets(LocalICS.sql(ics, "SELECT * FROM PubTarget WHERE id IN (SELECT targetid FROM "
						+ "PubTargetPublication WHERE pubid=?) AND (? IS NULL OR deliverytype=?) ORDER BY name",
						Long.valueOf(site), deliveryType, deliveryType));
			}
		};
	}

	/** One destination a row; its fields scatter under their column names, the delivery type also as type. */
	private static IPubTarget[] targets(IList rows) {
		List<IPubTarget> targets = new ArrayList<IPubTarget>();
		for (int row = 1; rows != null && rows.moveTo(row); row++) {
			final RowList list = (RowList) rows;
			final List<String> values = new ArrayList<String>();
			for (String column : list.getColumnNames())
				values.add(value(list, column));
			targets.add(new IPubTarget() {
				public void scatter(ICS ics, String prefix) {
					for (int c = 0; c < values.size(); c++)
						ics.SetVar(prefix + list.getColumnNames().get(c), values.get(c));
					ics.SetVar(prefix + "type", values.get(list.getColumnNames().indexOf("deliverytype")));
				}
			});
		}
		return targets.toArray(new IPubTarget[0]);
	}

	private static String value(RowList list, String column) {
		try {
			return list.getValue(column);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}
}
