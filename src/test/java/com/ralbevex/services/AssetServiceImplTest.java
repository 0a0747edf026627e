/*
 * Fills an H2 in-memory database for LocalICS. It adds a Product type with typed columns and
 * attribute definitions of each kind the service handles: single, unique, multi-valued, asset,
 * blob, parent and association. It also adds three sites and one user who is an editor in all of
 * them. Before each test a new ICS gets that user and site 1 as session variables, and the
 * AssetService comes from that session's ServicesManager. All tests share the database, and the
 * Products they save carry their own names and SKUs because sku is unique across assets.
 */
package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.services.beans.asset.AssetSaveStatusBean;
import com.ralbevex.services.beans.asset.basic.DimensionBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.response.MessageCollectors.DeleteAssetsMessageCollector;
import com.ralbevex.services.beans.response.MessageCollectors.RemoveReferenceMessageCollector;
import com.ralbevex.services.beans.response.MessageCollectors.SaveAssetsMessageCollector;
import com.ralbevex.system.SessionFactory;
import com.zalralix.framework.objects.ObjectCatalog;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/**
 * The asset jobs of the services, as hosted code runs them: the asset service of the manager a
 * page context's session hands out, on assets stored in the content server stand-in.
 */
class AssetServiceImplTest {

	private ICS ics;
	private AssetService assets;

	@BeforeAll
	static void database() {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database while no connection is open, so the rows
		// written here are still there when later ICS instances connect.
		System.setProperty(LocalICS.DB_URL, "jdbc:h2:mem:asset-service;DB_CLOSE_DELAY=-1");
		ICS ics = new LocalICS();
		// Product copies Page's columns without rows and then gains one column per typed check the
		// save makes: text, whole number, floating point, money and date.
		for (String sql : new String[] {
				"CREATE TABLE Product AS SELECT * FROM Page WITH NO DATA",
				"ALTER TABLE Product ADD COLUMN sku VARCHAR(64)",
				"ALTER TABLE Product ADD COLUMN qty INT",
				"ALTER TABLE Product ADD COLUMN weight DOUBLE",
				"ALTER TABLE Product ADD COLUMN price DECIMAL(12,2)",
				"ALTER TABLE Product ADD COLUMN availabledate TIMESTAMP",
				"INSERT INTO AssetType (assettype, description) VALUES ('Product', 'Product'), ('Page', 'Page'), "
						+ "('Dimension', 'Locale'), ('AdvCols', 'Recommendation')",
				"INSERT INTO AssetAttributeDef (assettype, name, kind, attrtype, required, valuecount, reftype, description) VALUES "
						+ "('Product', 'name', 'attribute', NULL, TRUE, 'SINGLE', NULL, 'Name'), "
						+ "('Product', 'sku', 'attribute', NULL, FALSE, 'SINGLEUNIQUE', NULL, 'SKU'), "
						+ "('Product', 'related', 'attribute', 'ASSET', FALSE, 'MULTIPLE', 'Page', 'Related page'), "
						+ "('Product', 'featured', 'attribute', 'ASSET', FALSE, 'SINGLE', 'Page', 'Featured page'), "
						+ "('Product', 'image', 'attribute', 'BLOB', FALSE, 'SINGLE', NULL, 'Image'), "
						+ "('Product', 'section', 'parent', NULL, FALSE, 'MULTIPLE', 'Page', 'Section'), "
						+ "('Product', 'teasers', 'association', NULL, FALSE, 'MULTIPLE', 'Page', NULL)",
				"INSERT INTO Publication (id, name, description) VALUES (1, 'Alpha', 'first'), (2, 'Beta', 'second'), (3, 'Gamma', 'third')",
				"INSERT INTO AssetTypePublication (pubid, assettype) VALUES (1, 'Product'), (2, 'Product'), (1, 'Page')",
				"INSERT INTO SystemUsers (id, username) VALUES ('u1', 'alice')",
				"INSERT INTO SitePeople (userid, pubid, role) VALUES ('u1', 1, 'Editor'), ('u1', 2, 'Editor'), ('u1', 3, 'Editor')",
				"INSERT INTO Page (id, name, status) VALUES (10, 'Home', 'PL'), (11, 'News', 'PL')",
				"INSERT INTO Dimension (id, name, status, dgroup) VALUES (500, 'en_US', 'PL', 'Locale'), (501, 'fr_FR', 'PL', 'Locale')",
				"INSERT INTO LocaleStrings (strkey, locale, text) VALUES ('specifyInteger', 'en_US', '{AttrName} must be a whole number'), "
						+ "('singleuniqueattributeviolation', 'en_US', '{displayname} is used by another asset')",
				"INSERT INTO StartMenuItems (id, name, itemtype, assettype, arguments) VALUES "
						+ "(7, 'New lamp', 'ContentForm', 'Product', 'Attribute_qty=3&Group_section=10&Dimension=501')" })
			LocalICS.sql(ics, sql);
	}

	@AfterAll
	static void otherDatabase() {
		// Clearing the property sends later LocalICS instances elsewhere; this database stays in
		// memory because of DB_CLOSE_DELAY.
		System.clearProperty(LocalICS.DB_URL);
	}

	@BeforeEach
	void services() throws Exception {
		// A fresh ICS per test keeps session variables, such as the user changed in the sharing
		// test, from reaching the next test.
		ics = Factory.newCS();
		ics.SetSSVar("currentUser", "u1");
		ics.SetSSVar("pubid", "1");
		// The manager is looked up by the class name of ServicesManager.
		assets = ((ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName()))
				.getAssetService();
	}

	private static void set(AssetData asset, String attribute, Object value) {
		asset.getAttributeData(attribute).setData(value);
	}

	private static Object get(AssetData asset, String attribute) {
		return asset.getAttributeData(attribute).getData();
	}

	/** Saves a new Product of that name and SKU in the current site; its id. */
	private AssetId product(String name, String sku) throws Exception {
		AssetData p = assets.newAsset("Product", null, null);
		set(p, "name", name);
		set(p, "sku", sku);
		set(p, "status", "PL");
		set(p, "Publist", Collections.singletonList("Alpha"));
		SaveAssetsMessageCollector messages = new SaveAssetsMessageCollector();
		AssetSaveStatusBean status = assets.save(p, messages);
		// On failure the assertion message shows the collected save messages, keyed by asset id.
		assertTrue(status.isSuccess(), String.valueOf(messages.getSaveAssetStatus()));
		// save assigns the id; a new asset has id -1 until then, as the start menu test checks.
		return p.getAssetId();
	}

	@Test
	void readsOneSeveralAndChosenAttributesOfStoredAssets() throws Exception {
		AssetId lamp = product("Lamp", "L-1");
		AssetId page = new AssetIdImpl("Page", 10);
		assertEquals("Lamp", get(assets.read(lamp), "name"));
		assertEquals(Arrays.asList("Alpha"), assets.read(lamp).getAttributeData("Publist").getDataAsList());

		// A bulk read keeps the order and length of the id list and puts null where an id is not
		// stored.
		List<AssetData> both = assets.read(Arrays.asList(page, new AssetIdImpl("Page", 99), lamp));
		assertEquals("Home", get(both.get(0), "name"));
		assertNull(both.get(1), "an asset that is not stored reads as null");
		assertEquals(lamp, both.get(2).getAssetId());

		// Reading a named list loads those attributes plus status; any attribute not asked for is
		// absent and reads as null.
		AssetData some = assets.read(lamp, Arrays.asList("sku"));
		assertEquals("L-1", get(some, "sku"));
		assertEquals("PL", get(some, "status"), "the status is always read");
		assertNull(some.getAttributeData("name"));

		assertTrue(assets.exists(lamp));
		// existsInSite follows Publist: Alpha is site 1, and site 2 is not listed.
		assertTrue(assets.existsInSite(lamp, 1));
		assertFalse(assets.existsInSite(lamp, 2));
	}

	@Test
	void givesTheTypeDefinitionSubtypesAndANewAssetFromAStartMenuItem() throws Exception {
		// The definition reflects the AssetAttributeDef rows: name is required, and the parent and
		// association kinds come back as parent defs and associations.
		AssetTypeDef def = assets.getDefinition("Product", null);
		assertEquals("Product", def.getName());
		assertTrue(def.getAttributeDef("name", true).isDataMandatory());
		assertEquals("section", def.getParentDefs().get(0).getName());
		assertEquals("teasers", def.getAssociations().get(0).getName());

		// Subtypes come only from pages shared with the given site: Wide (Page 20) is in site 2,
		// while Narrow (Page 21) is only in site 3.
		LocalICS.sql(ics, "INSERT INTO Page (id, name, subtype, status) VALUES (20, 'Landing', 'Wide', 'PL'), "
				+ "(21, 'Other', 'Narrow', 'PL')");
		LocalICS.sql(ics, "INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (20, 'Page', 2), (21, 'Page', 3)");
		assertEquals(Arrays.asList("Wide"), assets.getSubtypes("Page", 2L));

		// Only the item id is set; the new asset takes its defaults from the arguments of
		// StartMenuItems row 7: qty 3, Page 10 as section parent, and Dimension 501, which is
		// fr_FR.
		StartMenuBean item = new StartMenuBean();
		item.setId(7L);
		AssetData lamp = assets.newAsset("Product", null, item);
		assertEquals(-1, lamp.getAssetId().getId());
		assertEquals("3", get(lamp, "qty"));
		assertEquals(Arrays.asList(new AssetIdImpl("Page", 10)), lamp.getImmediateParents("section"));
		assertEquals("fr_FR", ((com.ralbevex.mda.Dimension) get(lamp, "Dimension")).getName());
	}

	@Test
	void savesANewAssetWithItsParentsAssociationsAndFileThenAnEdit() throws Exception {
		// Values are given as text in the forms the save accepts: money with a dollar sign and a
		// thousands comma, the date as yyyy-MM-dd HH:mm:ss, and the related page as type:id.
		AssetData desk = assets.newAsset("Product", null, null);
		set(desk, "name", "Desk");
		set(desk, "qty", "4");
		set(desk, "price", "$1,200.50");
		set(desk, "availabledate", "2024-05-01 09:30:00");
		desk.getAttributeData("related").setDataAsList(new ArrayList<Object>(Arrays.asList("Page:11")));
		desk.getImmediateParents("section").add(new AssetIdImpl("Page", 10));
		desk.getAssociatedAssets("teasers").add(new AssetIdImpl("Page", 11));
		set(desk, "image", new BlobObjectImpl("desk.png", null, new byte[] { 1, 2, 3 }));
		// For this new asset the refresh keys are exactly Self:10, matching the parent Page 10,
		// and Self:Dummy__Product.
		AssetSaveStatusBean status = assets.save(desk, new SaveAssetsMessageCollector());
		assertTrue(status.isSuccess());
		assertEquals(Arrays.asList("Self:10", "Self:Dummy__Product"), status.getRefreshKeys());

		AssetData stored = assets.read(desk.getAssetId());
		// Stored values come back typed: qty as a Number, price as a decimal with two places
		// (1200.50), related as asset ids, and the file under its name.
		assertEquals(4, ((Number) get(stored, "qty")).intValue());
		assertEquals("1200.50", get(stored, "price").toString());
		assertEquals(Arrays.asList(new AssetIdImpl("Page", 11)), stored.getAttributeData("related").getDataAsList());
		assertEquals(Arrays.asList(new AssetIdImpl("Page", 10)), stored.getImmediateParents("section"));
		assertEquals(Arrays.asList(new AssetIdImpl("Page", 11)), stored.getAssociatedAssets("teasers"));
		assertEquals("desk.png", ((BlobObject) get(stored, "image")).getFilename());

		set(stored, "name", "Big desk");
		// Saving an existing asset again is an edit: status becomes ED, and the refresh keys
		// include Parent: with the asset's id.
		status = assets.save(stored, new SaveAssetsMessageCollector());
		assertTrue(status.isSuccess());
		assertTrue(status.getRefreshKeys().contains("Parent:" + desk.getAssetId().getId()));
		assertEquals("Big desk", get(assets.read(desk.getAssetId()), "name"));
		assertEquals("ED", get(assets.read(desk.getAssetId()), "status"), "an edited asset");
	}

	@Test
	void saveRefusesBadValuesWithTheirMessages() throws Exception {
		// Chair with SKU C-1 is stored first, so the unique check on sku fails for the next asset.
		product("Chair", "C-1");
		// No name is set and six values are bad, so the save collects seven messages in the
		// asserted order. Keys with an en_US row in LocaleStrings are filled in: {AttrName}
		// becomes qty and {displayname} becomes the description SKU. The other messages stay as
		// keys.
		AssetData bad = assets.newAsset("Product", null, null);
		set(bad, "sku", "C-1");
		set(bad, "qty", "three");
		set(bad, "weight", "heavy");
		set(bad, "price", "12 dollars");
		set(bad, "availabledate", "05/01/2024");
		set(bad, "related", "Page-11");
		SaveAssetsMessageCollector messages = new SaveAssetsMessageCollector();
		assertFalse(assets.save(bad, messages).isSuccess());
		Collection<String> refused = messages.getSaveAssetStatus().get(bad.getAssetId());
		assertEquals(Arrays.asList("displayNameIsRequiredField", "SKU is used by another asset",
				"qty must be a whole number", "specifyFloat", "specifyMoney", "thedateisnotvalidFormatthedate",
				"invalidAssetFormat"), new ArrayList<String>(refused));
		AssetData named = assets.newAsset("Product", null, null);
		set(named, "name", "Chair: red");
		assertFalse(assets.save(named, new SaveAssetsMessageCollector()).isSuccess(), "a name holding a colon");
		// Only Chair holds C-1, so the refused asset wrote no row.
		assertEquals(Collections.singletonList("C-1"), LocalICS.column(LocalICS.sql(ics, "SELECT sku FROM Product WHERE sku='C-1'"), "sku"),
				"nothing stored");
	}

	@Test
	void deletesOneAndSeveralByVoidingThem() throws Exception {
		// Delete voids a Product: its row keeps status VO, and exists then returns false.
		AssetId a = product("Stool", "S-1");
		AssetId b = product("Bench", "B-1");
		AssetId c = product("Sofa", "F-1");
		DeleteAssetsMessageCollector messages = new DeleteAssetsMessageCollector();
		assertTrue(assets.delete(a, messages));
		assertFalse(assets.exists(a));
		assertEquals("VO", LocalICS.column(LocalICS.sql(ics, "SELECT status FROM Product WHERE id=?", a.getId()), "status").get(0));

		AssetId gone = new AssetIdImpl("Product", 424242);
		// A bulk delete returns the ids it removed, in input order, and records unableToLoadAsset
		// for an id that is not stored while the others still go through.
		assertEquals(Arrays.asList(b, c), assets.delete(Arrays.asList(b, gone, c), messages));
		assertFalse(assets.exists(b) || assets.exists(c));
		assertEquals("unableToLoadAsset", messages.getMessage(gone));
	}

	@Test
	void listsTheReferencesToAnAssetAndRemovesThem() throws Exception {
		// Page 12 gets four references: in the multi-valued related list, in the single featured
		// attribute, as a section parent, and from recommendation 30's AdvCols_ManRec row.
		LocalICS.sql(ics, "INSERT INTO Page (id, name, status) VALUES (12, 'Archive', 'PL')");
		AssetData holder = assets.newAsset("Product", null, null);
		set(holder, "name", "Shelf");
		holder.getAttributeData("related").setDataAsList(new ArrayList<Object>(Arrays.asList(new AssetIdImpl("Page", 12),
				new AssetIdImpl("Page", 11))));
		set(holder, "featured", new AssetIdImpl("Page", 12));
		holder.getImmediateParents("section").add(new AssetIdImpl("Page", 12));
		assertTrue(assets.save(holder, new SaveAssetsMessageCollector()).isSuccess());
		AssetId shelf = holder.getAssetId();
		LocalICS.sql(ics, "INSERT INTO AdvCols (id, name, status) VALUES (30, 'Picks', 'PL')");
		LocalICS.sql(ics, "INSERT INTO AdvCols_ManRec (ownerid, assetid, assettype) VALUES (30, 12, 'Page')");

		AssetId news = new AssetIdImpl("Page", 12);
		List<AssetId> refs = assets.getReferences(news);
		assertEquals(Arrays.asList(new AssetIdImpl("AdvCols", 30), shelf), refs);

		RemoveReferenceMessageCollector messages = new RemoveReferenceMessageCollector();
		// removeReferences returns the holders it changed. Afterwards no reference is left, the
		// list keeps its other page, and the featured and parent slots are empty.
		assertEquals(refs, assets.removeReferences(news, refs, messages));
		assertEquals(Collections.emptyList(), assets.getReferences(news));
		AssetData after = assets.read(shelf);
		assertEquals(Arrays.asList(new AssetIdImpl("Page", 11)), after.getAttributeData("related").getDataAsList(),
				"taken out of a list of values");
		assertNull(get(after, "featured"), "every attribute that held it");
		assertTrue(after.getImmediateParents("section").isEmpty());
	}

	@Test
	void answersWhereTypesAreEnabledAndAssetsSharedAndShares() throws Exception {
		// AssetTypePublication enables Product in sites 1 and 2 and Page only in 1, so a Product
		// id and Page 10 have only site 1 in common.
		assertEquals(Arrays.asList(new SiteBean(1L), new SiteBean(2L)), assets.getSitesInWhichEnabled("Product"));
		assertEquals(Arrays.asList(new SiteBean(1L)),
				assets.getCommonEnabledSites(Arrays.asList(new AssetIdImpl("Product", 1), new AssetIdImpl("Page", 10))));

		AssetId vase = product("Vase", "V-1");
		AssetId bowl = product("Bowl", "W-1");
		// share adds sites 2 and 3 to the vase's own site 1, and the names come from Publication.
		// Bowl is only in site 1, so site 1 is all the two share.
		assertTrue(assets.share(vase, Arrays.asList(2L, 3L)));
		List<SiteBean> shared = assets.getSitesInWhichShared(vase);
		assertEquals(Arrays.asList(new SiteBean(1L), new SiteBean(2L), new SiteBean(3L)), shared);
		assertEquals("Beta", shared.get(1).getName());
		assertEquals(Arrays.asList(new SiteBean(1L)), assets.getCommonSharedSites(Arrays.asList(vase, bowl)));
		// A RevisionTracked row for Product makes the share go through a checkout, and the bowl
		// must be checked in afterwards; finally removes the row so other tests save untracked.
		ics.SQL("RevisionTracked", "INSERT INTO RevisionTracked VALUES ('Product')", null, -1, false, null);
		try {
			assertTrue(assets.share(bowl, Arrays.asList(3L)));
			assertEquals(ObjectCatalog.NOT_CHECKED_OUT, ObjectCatalog.lockState(ics, "Product", bowl.getId()),
					"a tracked asset is checked in again after the share");
		} finally {
			ics.SQL("RevisionTracked", "DELETE FROM RevisionTracked", null, -1, false, null);
		}

		// A user with no SitePeople row gets false, and bowl keeps sites 1 and 3 from the share
		// above.
		ics.SetSSVar("currentUser", "nobody");
		assertFalse(assets.share(bowl, Arrays.asList(2L)), "a user with no role in the site may not share");
		assertEquals(Arrays.asList(new SiteBean(1L), new SiteBean(3L)), assets.getSitesInWhichShared(bowl));
	}

	@Test
	void copiesAndTranslatesAnAsset() throws Exception {
		// A StartMenuBean with no id set still gives a new asset; Dimension 500 is en_US.
		AssetData lamp = assets.newAsset("Product", null, new StartMenuBean());
		set(lamp, "name", "Table lamp");
		set(lamp, "Dimension", new AssetIdImpl("Dimension", 500));
		set(lamp, "Publist", Arrays.asList("Alpha", "Beta"));
		assertTrue(assets.save(lamp, new SaveAssetsMessageCollector()).isSuccess());

		// copy saves a new asset under the given name, with createdby set to the current user and
		// Publist limited to the current site, although the source is in Alpha and Beta.
		AssetSaveStatusBean copy = assets.copy(lamp.getAssetId(), "Desk lamp", new SaveAssetsMessageCollector());
		assertTrue(copy.isSuccess());
		AssetData copied = assets.read(copy.getAssetData().getAssetId());
		assertTrue(copied.getAssetId().getId() != lamp.getAssetId().getId());
		assertEquals("Desk lamp", get(copied, "name"));
		assertEquals("alice", get(copied, "createdby"));
		assertEquals(Arrays.asList("Alpha"), copied.getAttributeData("Publist").getDataAsList(), "copied into the current site");

		DimensionBean french = new DimensionBean();
		french.setId(new AssetIdImpl("Dimension", 501));
		// Unlike copy, translate keeps the source's sites and sets the given Dimension, 501 here,
		// and the source asset is left in place.
		AssetSaveStatusBean translated = assets.translate(lamp.getAssetId(), "Lampe", french, new SaveAssetsMessageCollector());
		assertTrue(translated.isSuccess());
		AssetData lampe = assets.read(translated.getAssetData().getAssetId());
		assertEquals("Lampe", get(lampe, "name"));
		assertEquals(new AssetIdImpl("Dimension", 501), get(lampe, "Dimension"));
		assertEquals(Arrays.asList("Alpha", "Beta"), lampe.getAttributeData("Publist").getDataAsList());
		assertNotNull(assets.read(lamp.getAssetId()), "the source stays");
	}
}
