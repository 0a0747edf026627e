/*
 * Stand-in for the host content server's tags and pages of assets, sites, the site plan and the
 * tree tabs (the host is not here): they answer from the Publication, SitePlanTree, TreeTabs,
 * TreeTabSections and asset tables. The tree page answers in records "Name:length:value", a node
 * ending with an END record and a blank line.
 */
package COM.FutureTense.CS;

import java.nio.charset.StandardCharsets;
import java.util.List;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.site.SitePlanNode;

public class SiteHandlers {

	/**
	 * The page the tree loads its nodes from (tabid: the tab's sections; nid: the pages placed
	 * under a site plan node; assettype: the type's assets in the site).
	 */
	public static final String LOAD_TAB = "OpenMarket/Gator/UIFramework/LoadTab";

	public static void register() {
		// the node of the loaded asset ("Type:id"), the site's root node for a site
		LocalICS.registerTag("ASSET.GETSITENODE", (ics, a) -> {
			Asset asset = (Asset) ics.GetObj(a.getValString("NAME"));
			IList node = LocalICS.sql(ics, "SELECT nid FROM SitePlanTree WHERE otype=? AND oid=?",
					asset.toString().split(":")[0], asset.GetObjectId());
			ics.SetVar(a.getValString("OUTPUT"), first(node, "nid"));
			return null;
		});
		// touching what is no asset (a site loaded as the parent, also as an asset) leaves nothing to change
		LocalICS.registerTag("ASSET.TOUCH", (ics, a) -> {
			Object asset = ics.GetObj(a.getValString("NAME"));
			if (asset instanceof IAsset && !asset.toString().startsWith("Publication:"))
				((IAsset) asset).touch(ics, true, true);
			return null;
		});
		LocalICS.registerTag("PUBLICATION.LOAD", (ics, a) -> {
			ics.SetObj(a.getValString("NAME"), Publication.Load(ics, "id", a.getValString("OBJECTID")));
			return null;
		});
		LocalICS.registerTag("PUBLICATION.GET", (ics, a) -> {
			Publication pub = (Publication) ics.GetObj(a.getValString("NAME"));
			String field = a.getValString("FIELD");
			ics.SetVar(a.getValString("OUTPUT"),
					first(LocalICS.sql(ics, "SELECT " + field + " FROM Publication WHERE name=?", pub.GetName()), field));
			return null;
		});
		LocalICS.registerTag("SITEPLAN.ROOT", (ics, a) -> {
			ics.RegisterList(a.getValString("LIST"), LocalICS.sql(ics,
					"SELECT * FROM SitePlanTree WHERE otype='Publication' AND oid=?", Long.valueOf(a.getValString("OBJECTID"))));
			return null;
		});
		LocalICS.registerTag("SITEPLAN.LOAD", (ics, a) -> {
			ics.SetObj(a.getValString("NAME"), SitePlanNode.Load(ics, Long.valueOf(a.getValString("NODEID"))));
			return null;
		});
		LocalICS.registerTag("SITEPLAN.GET", (ics, a) -> {
			ics.SetVar(a.getValString("OUTPUT"), node(ics, a).Get(a.getValString("FIELD")));
			return null;
		});
		// the child nodes (column id: the object's id) of that type and code, in that order
		LocalICS.registerTag("SITEPLAN.CHILDREN", (ics, a) -> {
			String order = a.getValString("ORDER") == null ? "nrank" : a.getValString("ORDER");
			ics.RegisterList(a.getValString("LIST"), LocalICS.sql(ics, "SELECT oid AS id, SitePlanTree.* FROM SitePlanTree "
					+ "WHERE nparentid=? AND otype=COALESCE(?, otype) AND ncode=COALESCE(?, ncode) ORDER BY " + order,
					node(ics, a).GetNodeId(), a.getValString("OBJECTTYPE"), a.getValString("CODE")));
			return null;
		});
		LocalICS.registerTag("SITEPLAN.PLACE", (ics, a) -> move(ics, a, "Placed", Integer.valueOf(a.getValString("RANK"))));
		LocalICS.registerTag("SITEPLAN.UNPLACE", (ics, a) -> move(ics, a, "Unplaced", null));
		LocalICS.registerTag("SITEPLAN.SAVE", (ics, a) -> {
			node(ics, a).Save(ics);
			return null;
		});
		// the tabs shown in the site, and the sections of a tab
		LocalICS.registerTag("TTM.GETORDEREDTABS", (ics, a) -> {
			String order = a.getValString("ORDER") == null ? "nrank" : a.getValString("ORDER");
			ics.RegisterList(a.getValString("LISTVARNAME"), LocalICS.sql(ics, "SELECT id, title, fwuid, tooltip FROM TreeTabs "
					+ "WHERE sites IS NULL OR ','||sites||',' LIKE '%,'||?||',%' ORDER BY " + order, a.getValString("PUBID")));
			return null;
		});
		LocalICS.registerTag("TTM.GETORDEREDSECTIONS", (ics, a) -> {
			ics.RegisterList(a.getValString("LISTVARNAME"), LocalICS.sql(ics,
					"SELECT name, populateurl FROM TreeTabSections WHERE tabid=? ORDER BY nrank", a.getValString("ID")));
			return null;
		});
		LocalICS.registerPage(LOAD_TAB, SiteHandlers::loadTab);
	}

	private static SitePlanNode node(ICS ics, FTValList a) {
		return (SitePlanNode) ics.GetObj(a.getValString("NAME"));
	}

	private static String first(IList list, String column) {
		List<String> values = LocalICS.column(list, column);
		return values.isEmpty() ? null : values.get(0);
	}

	/** Puts the node NODEID under the loaded node NAME with that code (and rank) when NAME is saved. */
	private static String move(ICS ics, FTValList a, String code, Integer rank) {
		SitePlanNode parent = node(ics, a);
		SitePlanNode child = (SitePlanNode) SitePlanNode.Load(ics, Long.valueOf(a.getValString("NODEID")));
		child.Set("nparentid", parent.GetNodeId());
		child.Set("ncode", code);
		if (rank != null)
			child.Set("nrank", rank);
		parent.AddToPendingList(child);
		return null;
	}

	/** The nodes of a tab or of a site plan node; load URLs are given from the folder ft.cgipath. */
	private static String loadTab(LocalICS ics, FTValList a) {
		StringBuilder page = new StringBuilder();
		String cgi = String.valueOf(KeyValueStoreProvider.getStore().getValue("ft.cgipath", ""));
		if (a.getValString("tabid") != null) {
			IList sections = LocalICS.sql(ics, "SELECT name, populateurl FROM TreeTabSections WHERE tabid=? ORDER BY nrank",
					a.getValString("tabid"));
			List<String> urls = LocalICS.column(sections, "populateurl");
			int i = 0;
			for (String name : LocalICS.column(sections, "name")) {
				record(page, "TreeNodeID", "adhoc=" + name);
				record(page, "Label", name);
				record(page, "RefreshKey", name);
				record(page, "LoadURL", cgi + urls.get(i++));
				page.append("END:0:\n\n");
			}
			return page.toString();
		}
		IList items = a.getValString("nid") != null
				? LocalICS.sql(ics, "SELECT nid, oid AS id, otype, oversion FROM SitePlanTree WHERE nparentid=? AND ncode='Placed' "
						+ "ORDER BY nrank", Long.valueOf(a.getValString("nid")))
				: LocalICS.sql(ics, "SELECT t.id FROM " + a.getValString("assettype") + " t, AssetPublication p WHERE p.assettype=? "
						+ "AND p.assetid=t.id AND p.pubid=? AND (t.status IS NULL OR t.status<>'VO') ORDER BY t.name",
						a.getValString("assettype"), ics.GetSSVar("pubid"));
		Object max = KeyValueStoreProvider.getStore().getValue("xcelerate.treeMaxNodes", null);
		int from = a.getValString("startQpnt") == null ? 0 : Integer.parseInt(a.getValString("startQpnt"));
		int to = max == null ? items.numRows() : Math.min(items.numRows(), from + Integer.parseInt(max.toString()));
		for (int row = from + 1; row <= to && items.moveTo(row); row++) {
			try {
				String type = a.getValString("nid") != null ? items.getValue("otype") : a.getValString("assettype");
				String id = items.getValue("id");
				record(page, "TreeNodeID", "id=" + id + ",assettype=" + type);
				record(page, "Label", first(LocalICS.sql(ics, "SELECT name FROM " + type + " WHERE id=?", Long.valueOf(id)), "name"));
				if (max != null && row == from + 1) {
					record(page, "maxNodes", "yes");
					record(page, "totalNodes", String.valueOf(items.numRows()));
				}
				if (a.getValString("nid") != null) {
					String nid = items.getValue("nid");
					record(page, "nid", nid);
					record(page, "oid", id);
					record(page, "otype", type);
					record(page, "oversion", items.getValue("oversion"));
					if (LocalICS.sql(ics, "SELECT nid FROM SitePlanTree WHERE nparentid=? AND ncode='Placed'", Long.valueOf(nid))
							.hasData()) {
						record(page, "LoadURL", cgi + "ContentServer?pagename=" + LOAD_TAB + "&nid=" + nid);
						record(page, "browseURL", cgi + "ContentServer?pagename=" + LOAD_TAB + "&nid=" + nid);
					} else
						record(page, "hasChildren", "No");
				} else
					record(page, "hasChildren", "No");
			} catch (NoSuchFieldException e) {
				throw new IllegalStateException(e);
			}
			page.append("END:0:\n\n");
		}
		return page.toString();
	}

	private static void record(StringBuilder page, String name, String value) {
		if (value != null)
			page.append(name).append(':').append(value.getBytes(StandardCharsets.UTF_8).length).append(':').append(value)
					.append('\n');
	}
}
