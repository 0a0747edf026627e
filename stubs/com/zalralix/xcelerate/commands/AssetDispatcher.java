/*
 * Stand-in for the host content server's asset commands (the host is not here): Load keeps the
 * asset of TYPE and OBJECTID under the object NAME; List keeps the rows of TYPE whose fields
 * FIELDn equal VALUEn as the list LIST.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;

public class AssetDispatcher {

	public static void Load(ICS ics, FTValList args) throws AssetException {
		Object a = Asset.Load(ics, Long.valueOf(args.getValString("OBJECTID")), null,
				Boolean.parseBoolean(args.getValString("EDITABLE")), args.getValString("TYPE"));
		if (a == null)
			throw new AssetException("No asset " + args.getValString("TYPE") + ":" + args.getValString("OBJECTID"));
		ics.SetObj(args.getValString("NAME"), a);
	}

	public static void List(ICS ics, FTValList args) throws AssetException {
		FTValList where = new FTValList();
		for (int n = 1; args.getValString("FIELD" + n) != null; n++)
			where.put(args.getValString("FIELD" + n), args.getValString("VALUE" + n));
		ics.RegisterList(args.getValString("LIST"), Asset.List(ics, where, null, args.getValString("TYPE")));
	}
}
