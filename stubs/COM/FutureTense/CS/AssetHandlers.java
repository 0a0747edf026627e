/*
 * Stand-ins for the host content server's asset tags and the asset elements the services call (the
 * host is not here). A loaded asset is an Asset object kept under the NAME it was loaded with;
 * sites are rows of AssetPublication, references the stored asset values, parents and associations
 * naming an asset ("Type:id"), its asset-valued columns and the rows of AdvCols_ManRec and
 * WCS_ABTest_Ref. The logged-in user is the session variable currentUser, the site pubid.
 */
package COM.FutureTense.CS;

import java.util.Arrays;
import java.util.List;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ObjectCatalog;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.ImplicitCheckoutManagerFactory;
import com.zalralix.xcelerate.interfaces.ImplicitCheckoutManagerFactory.ImplicitCheckoutManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

public class AssetHandlers {

	/** errno of a user name that names no user. */
	private static final int NO_USER = -2000;

	public static void register() {
		LocalICS.registerTag("ASSET.LOAD", AssetHandlers::load);
		LocalICS.registerTag("ASSET.SITES", AssetHandlers::sites);
		LocalICS.registerTag("ASSET.SHARE", (ics, args) -> {
			((Asset) ics.GetObj(args.getValString("NAME"))).set("Publist", args.getValString("PUBLIST"));
			return null;
		});
		LocalICS.registerTag("ASSET.SAVE", AssetHandlers::save);
		LocalICS.registerTag("ASSET.REFERENCEDBY", AssetHandlers::referencedBy);
		LocalICS.registerTag("USERMANAGER.GETUSERFROMNAME", (ics, args) -> {
			IUser user = user(ics, args.getValString("USERNAME"));
			if (user == null)
				ics.SetErrno(NO_USER);
			ics.SetObj(args.getValString("OBJVARNAME"), user);
			return null;
		});
		// marks the asset's open workflow assignments done and leaves the loaded asset
		LocalICS.registerElement("OpenMarket/Xcelerate/Actions/Workflow/CloseAssignments", (ics, args) -> {
			Long id = Long.valueOf(args.getValString("id"));
			LocalICS.sql(ics, "UPDATE WorkflowAssignment SET status=2 WHERE assettype=? AND assetid=? AND status<>2",
					args.getValString("AssetType"), id);
			ics.SetObj(args.getValString("assetVariableName"), Asset.Load(ics, id, null, true, args.getValString("AssetType")));
			ics.ClearErrno();
			return null;
		});
		LocalICS.registerElement("OpenMarket/Xcelerate/Actions/AssetMgt/EnableAssetTypePub", (ics, args) -> {
			if ("IsAssetTypeEnabled".equals(args.getValString("upcommand")))
				ics.SetVar("IsAuthorized", String.valueOf(LocalICS.sql(ics, "SELECT pubid FROM AssetTypePublication "
						+ "WHERE pubid=? AND assettype=?", Long.valueOf(args.getValString("pubid")),
						args.getValString("assettype")).hasData()));
			ics.ClearErrno();
			return null;
		});
		// a user may act on the assets of the current site when he has a role in it
		LocalICS.registerElement("OpenMarket/Xcelerate/Actions/Workflow/CheckPrivs", (ics, args) -> {
			ics.SetVar("PrivsFailed", String.valueOf(!LocalICS.sql(ics, "SELECT role FROM SitePeople WHERE userid=? "
					+ "AND CAST(pubid AS VARCHAR)=?", ics.GetSSVar("currentUser"), ics.GetSSVar("pubid")).hasData()));
			ics.ClearErrno();
			return null;
		});
		LocalICS.registerElement("OpenMarket/Xcelerate/Actions/RevisionTracking/LockIfNeeded", AssetHandlers::lockIfNeeded);
		LocalICS.registerTag("USERMANAGER.GETLOGINUSER", (ics, args) -> {
			ics.SetVar(args.getValString("VARNAME"), ics.GetSSVar("currentUser"));
			return null;
		});
		LocalICS.registerTag("IMPLICITCHECKOUT.LOGIMPLICITCHECKOUT", (ics, args) -> implicitCheckout(ics, args, true));
		LocalICS.registerTag("IMPLICITCHECKOUT.CLEARCHECKOUT", (ics, args) -> implicitCheckout(ics, args, false));
		// checks in the asset loaded under NAME, kept checked out when CHECKOUT is true
		LocalICS.registerTag("ASSET.CHECKIN", (ics, args) -> {
			Asset asset = (Asset) ics.GetObj(args.getValString("NAME"));
			ics.SetErrno(asset == null ? LocalICS.NO_ROWS
					: asset.CheckIn(ics, args.getValString("ANNOTATION"), Boolean.parseBoolean(args.getValString("CHECKOUT"))));
			return null;
		});
	}

	/** The user of that login name, or null. */
	private static IUser user(ICS ics, String name) {
		try {
			return UserManagerFactory.make(ics).getUserFromName(name);
		} catch (AssetException e) {
			return null;
		}
	}

	/** Loads the asset of TYPE whose OBJECTID, or FIELD (id or name), is VALUE under NAME; errno -101 when none. */
	private static String load(LocalICS ics, FTValList args) {
		String type = args.getValString("TYPE");
		String id = args.getValString("OBJECTID");
		if (id == null) {
			List<String> ids = LocalICS.column(LocalICS.sql(ics, "SELECT id FROM " + type + " WHERE "
					+ ("name".equals(args.getValString("FIELD")) ? "name" : "id") + "=?", args.getValString("VALUE")), "id");
			id = ids.isEmpty() ? null : ids.get(0);
		}
		Object asset = id == null ? null : Asset.Load(ics, Long.valueOf(id), null, true, type);
		if (asset == null) {
			ics.SetErrno(LocalICS.NO_ROWS);
			return null;
		}
		ics.ClearErrno();
		ics.SetObj(args.getValString("NAME"), asset);
		return null;
	}

	/** The sites of the asset of TYPE and OBJECTID (id, name, description) as the list LIST. */
	private static String sites(LocalICS ics, FTValList args) {
		ics.execute("SELECT p.id, p.name, p.description FROM Publication p, AssetPublication a WHERE a.pubid=p.id "
				+ "AND a.assettype=? AND a.assetid=? ORDER BY p.name", Arrays.asList(args.getValString("TYPE"),
						Long.valueOf(args.getValString("OBJECTID"))), args.getValString("LIST"), -1, null);
		ics.ClearErrno();
		return null;
	}

	/** Stores the loaded asset NAME: the sites its Publist (site ids separated by ';') names, when set. */
	private static String save(LocalICS ics, FTValList args) {
		Asset asset = (Asset) ics.GetObj(args.getValString("NAME"));
		String type = asset.getAssetType(ics).getStorageName();
		String publist = asset.Get("Publist");
		if (publist != null) {
			LocalICS.sql(ics, "DELETE FROM AssetPublication WHERE assettype=? AND assetid=?", type, asset.GetObjectId());
			for (String site : publist.split(";"))
				LocalICS.sql(ics, "INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (?, ?, ?)",
						asset.GetObjectId(), type, Long.valueOf(site.trim()));
		}
		ics.ClearErrno();
		return null;
	}

	/**
	 * The assets that refer to the loaded asset NAME, as the list LIST (otype, oid); the references
	 * embedded in texts (list EMBEDDEDREFLIST) are not kept here, so that list is empty.
	 */
	private static String referencedBy(LocalICS ics, FTValList args) {
		Asset asset = (Asset) ics.GetObj(args.getValString("NAME"));
		String type = asset.getAssetType(ics).getStorageName();
		Long id = asset.GetObjectId();
		RowList refs = (RowList) LocalICS.sql(ics, "SELECT DISTINCT assettype AS otype, assetid AS oid FROM AssetAttributeValue "
				+ "WHERE textvalue=? UNION SELECT 'AdvCols', ownerid FROM AdvCols_ManRec WHERE assettype=? AND assetid=? "
				+ "UNION SELECT 'WCS_ABTest', ownerid FROM WCS_ABTest_Ref WHERE assettype=? AND assetid=? ORDER BY 1, 2",
				type + ":" + id, type, id, type, id);
		RowList columns = (RowList) LocalICS.sql(ics, "SELECT assettype, name FROM AssetAttributeDef WHERE kind='attribute' "
				+ "AND attrtype='ASSET' AND reftype=?", type);
		try {
			for (int r = 1; columns.moveTo(r); r++) {
				String owner = columns.getValue("assettype");
				String column = columns.getValue("name");
				if (AssetTypeDefManagerImpl.columns(owner).containsKey(column.toLowerCase()))
					for (String oid : LocalICS.column(LocalICS.sql(ics, "SELECT id FROM " + owner + " WHERE " + column + "=?", id), "id"))
						refs.addRow(owner, Long.valueOf(oid));
			}
		} catch (NoSuchFieldException | AssetAccessException e) {
			throw new IllegalStateException(e);
		}
		ics.RegisterList(args.getValString("LIST"), refs);
		ics.RegisterList(args.getValString("EMBEDDEDREFLIST"), new RowList("otype", "oid"));
		ics.ClearErrno();
		return null;
	}

	/**
	 * Checks out the asset (AssetType, id) to the logged-in user unless it is checked out already
	 * (table CheckOutInfo): checkoutmethod is then "implicit", else "explicit" when the user holds
	 * it; assetCheckedOutBySomeOtherUser and currentUserExplicitlyCheckedOutAsset say who holds it.
	 */
	/** Logs or clears the implicit checkout of ASSETTYPE ASSETID (by USER for FUNCTION). */
	private static String implicitCheckout(LocalICS ics, FTValList args, boolean log) {
		ImplicitCheckoutManager manager = ImplicitCheckoutManagerFactory.make(ics);
		String type = args.getValString("ASSETTYPE");
		long id = Long.parseLong(args.getValString("ASSETID"));
		try {
			if (log)
				manager.logImplicitCheckout(type, id, args.getValString("FUNCTION"), args.getValString("USER"));
			else
				manager.clearCheckout(type, id);
			ics.ClearErrno();
		} catch (AssetException e) {
			ics.SetErrno(LocalICS.SQL_ERROR);
		}
		return null;
	}

	private static String lockIfNeeded(LocalICS ics, FTValList args) {
		String type = args.getValString("AssetType");
		long id = Long.parseLong(args.getValString("id"));
		int state = ObjectCatalog.lockState(ics, type, id);
		if (state == ObjectCatalog.NOT_CHECKED_OUT)
			ObjectCatalog.CheckOut(ics, type, id);
		ics.SetVar("checkoutmethod", state == ObjectCatalog.NOT_CHECKED_OUT ? "implicit"
				: state == ObjectCatalog.ALREADY_CHECKED_OUT ? "explicit" : "none");
		ics.SetVar("assetCheckedOutBySomeOtherUser", String.valueOf(state == ObjectCatalog.LOCKED_BY_OTHER));
		ics.SetVar("currentUserExplicitlyCheckedOutAsset", String.valueOf(state == ObjectCatalog.ALREADY_CHECKED_OUT));
		ics.ClearErrno();
		return null;
	}
}
