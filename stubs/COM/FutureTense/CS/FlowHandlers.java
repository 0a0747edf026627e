/*
 * Stand-in for the host content server's tags and elements of approval, delivery types and publish
 * points (the host is not here), registered with LocalICS.
 */
package COM.FutureTense.CS;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.publish.DeliveryType;

public final class FlowHandlers {

	private FlowHandlers() {
	}

	public static void register() {
		// the delivery type of OBJECTID under NAME; a field of it into the variable OUTPUT
		LocalICS.registerTag("object.load", (ics, args) -> {
			if (DeliveryType.class.getName().equals(args.getValString("CLASS")))
				ics.SetObj(args.getValString("NAME"), DeliveryType.Load(ics, "id", args.getValString("OBJECTID")));
			return done(ics);
		});
		LocalICS.registerTag("object.get", (ics, args) -> {
			Object o = ics.GetObj(args.getValString("NAME"));
			ics.SetVar(args.getValString("OUTPUT"), o instanceof DeliveryType ? ((DeliveryType) o).Get(args.getValString("FIELD")) : null);
			return done(ics);
		});
		LocalICS.registerElement("OpenMarket/Xcelerate/Actions/ApproveAssets", FlowHandlers::approveAssets);
		LocalICS.registerElement("OpenMarket/Xcelerate/Actions/AssetMgt/ApprovalStatus", (ics, args) -> {
			long target = Long.parseLong(args.getValString("target"));
			String type = args.getValString("assettype");
			long id = Long.parseLong(args.getValString("assetid"));
			boolean approved = approved(ics, target, type, id);
			ics.SetVar("approved", String.valueOf(approved));
			ics.SetVar("approvalDetails", (!approved ? LocalizedMessages.NeedsApproval
					: blocking(ics, target, type, id).hasData() ? LocalizedMessages.Held
							: LocalizedMessages.Approved).getLocalizedValue(ics));
			return done(ics);
		});
		// the publish points of the destination TARGET that are the asset ASSETID, as the object
		// OBJVARNAME; their number into the variable PREFIX + Total
		LocalICS.registerTag("ApprovedAssets.GetPerm", (ics, args) -> {
			ics.SetObj(args.getValString("OBJVARNAME"), LocalICS.sql(ics, "SELECT assettype, assetid FROM PublishPoints "
					+ "WHERE targetid=? AND assetid=?", Long.valueOf(args.getValString("TARGET")),
					Long.valueOf(args.getValString("ASSETID"))));
			return done(ics);
		});
		LocalICS.registerTag("PUBLISHPOINTS.GetAll", (ics, args) -> {
			IList points = (IList) ics.GetObj(args.getValString("NAME"));
			ics.SetVar(args.getValString("PREFIX") + "Total", String.valueOf(points == null ? 0 : points.numRows()));
			return done(ics);
		});
	}

	/**
	 * Approves the assets of the list (columns assetid, assettype) for the destination target. A
	 * dry run approves nothing and leaves, as the object myUnapprovedDependencies, the assets they
	 * need published with them (recursive: also those these need) that are not approved; a
	 * recursive run approves those too.
	 */
	private static String approveAssets(LocalICS ics, FTValList args) {
		long target = Long.parseLong(args.getValString("target"));
		if (!LocalICS.sql(ics, "SELECT id FROM PubTarget WHERE id=?", target).hasData()) {
			ics.SetVar("errdetail1", "No destination " + target);
			ics.SetErrno(-1);
			return null;
		}
		IList list = ics.GetList(args.getValString("list"));
		List<AssetId> assets = new ArrayList<AssetId>();
		for (int row = 1; list != null && list.moveTo(row); row++)
			assets.add(new AssetIdImpl(LocalICS.column(list, "assettype").get(row - 1),
					Long.parseLong(LocalICS.column(list, "assetid").get(row - 1))));
		boolean recursive = Boolean.parseBoolean(args.getValString("recursive"));
		Set<AssetId> unapproved = new HashSet<AssetId>();
		for (List<AssetId> next = assets; !next.isEmpty();) {
			List<AssetId> found = new ArrayList<AssetId>();
			for (AssetId a : next) {
				IList deps = blocking(ics, target, a.getType(), a.getId());
				List<String> ids = LocalICS.column(deps, "assetid");
				for (int d = 0; d < ids.size(); d++) {
					AssetId dep = new AssetIdImpl(LocalICS.column(deps, "assettype").get(d), Long.parseLong(ids.get(d)));
					if (!assets.contains(dep) && unapproved.add(dep))
						found.add(dep);
				}
			}
			next = recursive ? found : new ArrayList<AssetId>();
		}
		if (Boolean.parseBoolean(args.getValString("dryrun"))) {
			ics.SetObj("myUnapprovedDependencies", new HashSet<AssetId>(unapproved));
			return done(ics);
		}
		if (recursive)
			assets.addAll(unapproved);
		for (AssetId a : assets)
			LocalICS.sql(ics, "MERGE INTO ApprovedAssets (targetid, assettype, assetid, state, approveddate) "
					+ "KEY (targetid, assettype, assetid) VALUES (?, ?, ?, 'A', ?)", target, a.getType(), a.getId(),
					new Timestamp(System.currentTimeMillis()));
		return done(ics);
	}

	private static boolean approved(ICS ics, long target, String type, long id) {
		return LocalICS.sql(ics, "SELECT state FROM ApprovedAssets WHERE targetid=? AND assettype=? AND assetid=? "
				+ "AND state='A'", target, type, id).hasData();
	}

	private static IList blocking(ICS ics, long target, String type, long id) {
		try {
			return ApprovedAssetsFactory.make(ics).getBlockingAssets(target, type, id);
		} catch (AssetException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Handlers leave errno 0 once done; the SQL they ran may have set it. */
	private static String done(ICS ics) {
		ics.ClearErrno();
		return null;
	}
}
