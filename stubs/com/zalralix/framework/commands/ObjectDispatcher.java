/*
 * Stand-in for the host content server's revision tracking commands (the host is not here): they
 * check out, check in or release an asset through the object catalog, the asset named by its type
 * and id (CheckOut) or loaded under NAME (CheckIn, UndoCheckOut). A refusal is an AssetException.
 */
package com.zalralix.framework.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ObjectCatalog;
import com.zalralix.xcelerate.asset.Asset;

public class ObjectDispatcher {

	public static void CheckOut(ICS ics, FTValList args) throws AssetException {
		String type = args.getValString("OBJECTTYPE");
		ObjectCatalog.check(ObjectCatalog.CheckOut(ics, type, Long.parseLong(args.getValString("OBJECTID"))),
				"Check-out of " + type);
	}

	public static void UndoCheckOut(ICS ics, FTValList args) throws AssetException {
		Asset a = loaded(ics, args);
		ObjectCatalog.check(ObjectCatalog.UndoCheckOut(ics, a.getAssetType(ics).getStorageName(), a.GetObjectId()),
				"Undo check-out of " + a.GetObjectId());
	}

	public static void CheckIn(ICS ics, FTValList args) throws AssetException {
		Asset a = loaded(ics, args);
		ObjectCatalog.check(a.CheckIn(ics, args.getValString("ANNOTATION"), Boolean.parseBoolean(args.getValString("CHECKOUT"))),
				"Check-in of " + a.GetObjectId());
	}

	private static Asset loaded(ICS ics, FTValList args) throws AssetException {
		Object a = ics.GetObj(args.getValString("NAME"));
		if (!(a instanceof Asset))
			throw new AssetException("No asset loaded as " + args.getValString("NAME"));
		return (Asset) a;
	}
}
