package com.ralbevex.services;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.system.SessionFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

/**
 * Data of the versioning, workflow, approval, authorization and publishing tests: a database of
 * their own with site 1, the users editor (u1) and author (u2), and the Page assets 101 to 104 of
 * site 1 (104 voided), Page being revision tracked.
 */
public final class Flow {

	public static final String EDITOR = "u1";
	public static final String AUTHOR = "u2";

	private Flow() {
	}

	/** Points the stand-in at a new in-memory database of that name and stores the data. */
	public static void database(String name) throws Exception {
		System.setProperty(LocalICS.DB_URL, "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
		ICS ics = Factory.newCS();
		LocalICS.sql(ics, "INSERT INTO Publication (id, name) VALUES (1, 'Main')");
		LocalICS.sql(ics, "INSERT INTO AssetType (assettype, description) VALUES ('Page', 'Page')");
		LocalICS.sql(ics, "INSERT INTO RevisionTracked VALUES ('Page')");
		LocalICS.sql(ics, "INSERT INTO SystemUsers VALUES ('u1', 'editor', 'Editor'), ('u2', 'author', 'Author')");
		LocalICS.sql(ics, "INSERT INTO SitePeople VALUES ('u1', 1, 'SitesUser'), ('u2', 1, 'SitesUser')");
		for (long id = 101; id <= 104; id++) {
			LocalICS.sql(ics, "INSERT INTO Page (id, name, status, updateddate) VALUES (?, ?, ?, TIMESTAMP '2024-01-02 10:00:00')",
					id, "Page " + id, id == 104 ? "VO" : "PL");
			LocalICS.sql(ics, "INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (?, 'Page', 1)", id);
		}
		hostParts(ics);
	}

	/**
	 * Destination 5 (Production, of site 1) and what the pages need published with them: Page 101
	 * needs 102, 102 needs 103.
	 */
	public static void destination(ICS ics) {
		LocalICS.sql(ics, "INSERT INTO DeliveryType VALUES (1, 'Mirror', 'Mirror to Server')");
		LocalICS.sql(ics, "INSERT INTO PubTarget (id, name, deliverytype) VALUES (5, 'Production', 1)");
		LocalICS.sql(ics, "INSERT INTO PubTargetPublication VALUES (5, 1)");
		LocalICS.sql(ics, "INSERT INTO PublishDependencies VALUES ('Page', 101, 'Page', 102), ('Page', 102, 'Page', 103)");
	}

	/**
	 * The host parts of other jobs these tests pass through, when no stand-in plays them yet: the
	 * asset type support element, the user tag and the element telling the types of a site.
	 */
	private static void hostParts(ICS ics) {
		if (!ics.IsElement("OpenMarket/Xcelerate/Util/CheckAssetTypeSupport"))
			LocalICS.registerElement("OpenMarket/Xcelerate/Util/CheckAssetTypeSupport", (c, args) -> {
				c.SetVar("isSupported", String.valueOf(LocalICS.sql(c, "SELECT assettype FROM AssetType WHERE assettype=?",
						args.getValString("assettype")).hasData()));
				c.ClearErrno();
				return null;
			});
		if (!ics.IsElement("OpenMarket/Xcelerate/Actions/AssetMgt/EnableAssetTypePub"))
			LocalICS.registerElement("OpenMarket/Xcelerate/Actions/AssetMgt/EnableAssetTypePub", (c, args) -> {
				c.SetVar("IsAuthorized", String.valueOf(LocalICS.sql(c, "SELECT pubid FROM AssetTypePublication "
						+ "WHERE pubid=? AND assettype=?", Long.valueOf(args.getValString("pubid")),
						args.getValString("assettype")).hasData()));
				c.ClearErrno();
				return null;
			});
		FTValList probe = new FTValList();
		probe.setValString("USERNAME", "editor");
		probe.setValString("OBJVARNAME", "probe");
		ics.runTag("USERMANAGER.GETUSERFROMNAME", probe);
		if (ics.GetObj("probe") == null)
			LocalICS.registerTag("USERMANAGER.GETUSERFROMNAME", (c, args) -> {
				try {
					c.SetObj(args.getValString("OBJVARNAME"), UserManagerFactory.make(c).getUserFromName(args.getValString("USERNAME")));
				} catch (AssetException e) {
					throw new IllegalStateException(e);
				}
				return null;
			});
	}

	public static void reset() {
		System.clearProperty(LocalICS.DB_URL);
	}

	/** A page context of that user logged in to site 1. */
	public static ICS ics(String userId) throws Exception {
		ICS ics = Factory.newCS();
		ics.SetSSVar("currentUser", userId);
		ics.SetSSVar("username", Flow.EDITOR.equals(userId) ? "editor" : "author");
		ics.SetSSVar("pubid", "1");
		ics.SetSSVar("time.zone", "UTC");
		return ics;
	}

	public static ServicesManager services(ICS ics) {
		return (ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName());
	}
}
