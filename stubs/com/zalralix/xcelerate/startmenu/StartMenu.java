/*
 * Stand-in for the host content server's start menu (the host is not here): items are rows of
 * StartMenuItems (arguments as name=value separated by '&', workflow processes, item roles and
 * sites separated by ','); an item with no roles or sites is open to all.
 */
package com.zalralix.xcelerate.startmenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;

public class StartMenu implements IStartMenu {

	private final ICS ics;

	public StartMenu(ICS ics) {
		this.ics = ics;
	}

	public IStartMenuItem getMenuItem(String id) throws AssetException {
		List<IStartMenuItem> items = items("id=?", Long.valueOf(id));
		if (items.isEmpty())
			throw new AssetException("No start menu item " + id);
		return items.get(0);
	}

	/**
	 * The items of the item types and asset types (separated by ','; all when empty) that are
	 * open to the site and to one of the roles; the flags are not needed here.
	 */
	public List<IStartMenuItem> getLightWeightMatchingItems(String itemTypes, String assetTypes, String site,
			String[] roles, boolean b1, boolean b2, boolean b3) throws AssetException {
		List<IStartMenuItem> matching = new ArrayList<IStartMenuItem>();
		for (IStartMenuItem item : items("1=1")) {
			Item i = (Item) item;
			if (among(item.getItemType(), itemTypes) && among(item.getAssetType(), assetTypes)
					&& (i.sites.isEmpty() || i.sites.contains(site))
					&& (i.roles.isEmpty() || roles != null && !java.util.Collections.disjoint(i.roles, Arrays.asList(roles))))
				matching.add(item);
		}
		return matching;
	}

	private static boolean among(String value, String csv) {
		return csv == null || csv.isEmpty() || Arrays.asList(csv.split(",")).contains(value);
	}

	private static List<String> split(String csv) {
		return csv == null || csv.isEmpty() ? new ArrayList<String>() : Arrays.asList(csv.split(","));
	}

	private List<IStartMenuItem> items(String where, Object... values) throws AssetException {
		RowList rows = (RowList) LocalICS.sql(ics, "SELECT * FROM StartMenuItems WHERE " + where + " ORDER BY name", values);
		if (rows == null)
			throw new AssetException(ics.GetVar("errdetail1"));
		List<IStartMenuItem> items = new ArrayList<IStartMenuItem>();
		try {
			for (int r = 1; rows.moveTo(r); r++) {
				Item i = new Item();
				i.id = rows.getValue("id");
				i.name = rows.getValue("name");
				i.description = rows.getValue("description");
				i.itemType = rows.getValue("itemtype");
				i.assetType = rows.getValue("assettype");
				i.subtype = rows.getValue("subtype");
				i.arguments = rows.getValue("arguments");
				i.processes = rows.getValue("processes");
				i.roles = split(rows.getValue("roles"));
				i.sites = split(rows.getValue("sites"));
				items.add(i);
			}
		} catch (NoSuchFieldException e) {
			throw new AssetException(e.getMessage());
		}
		return items;
	}

	private static final class Item implements IStartMenuItem {
		String id, name, description, itemType, assetType, subtype, arguments, processes;
		List<String> roles, sites;

		public String getID() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getItemType() {
			return itemType;
		}

		public String getAssetType() {
			return assetType;
		}

		public String getAssetSubtype() {
			return subtype;
		}

		public Arguments getArguments() {
			List<IArgument> all = new ArrayList<IArgument>();
			for (String pair : split(arguments == null ? null : arguments.replace('&', ','))) {
				final String[] nv = pair.split("=", 2);
				all.add(new IArgument() {
					public String getName() {
						return nv[0];
					}

					public String getValue() {
						return nv.length > 1 ? nv[1] : "";
					}
				});
			}
			return () -> all.toArray(new IArgument[0]);
		}

		public WorkflowChoices getWorkflowChoices() {
			return processes == null ? null : () -> split(processes).toArray(new String[0]);
		}
	}
}
