/*
 * Tests how ABTestUtil.mergeABupdates folds in-context field edits, slot changes and removals into
 * one named variant of an A/B test asset. The class seeds a shared database once with these rows:
 * a page, an image type with a BLOB column, and test 21, whose variant B already renames page 11.
 * Each test reads a test asset through the asset service and parses its variants JSON into
 * AllVariants. It then merges, and checks either the JSON written back to the asset or the saved
 * blob rows. The binary test writes test 22, so it leaves the rows of test 21 untouched.
 */
package com.ralbevex.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import COM.FutureTense.CS.LocalICS;

import com.ralbevex.abtest.beans.AllVariants;
import com.ralbevex.abtest.beans.SingleDiff;
import com.ralbevex.abtest.beans.SingleItemKey;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.composition.slots.SlotBean;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.response.MessageCollectors.SaveAssetsMessageCollector;
import com.ralbevex.services.ui.beans.InsiteAttributeData;
import com.ralbevex.services.ui.beans.InsiteData;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.WCS_ABTestBlob;

/** Edits and slot changes merged into an A/B test's variant, as the A/B test editing page does. */
class ABTestUtilTest {

	@BeforeAll
	static void open() {
		UiTestSupport.open("abtest");
		LocalICS ics = UiTestSupport.ics(null);
		// MERGE ... KEY updates a row whose key already exists instead of inserting a duplicate,
		// so running the setup again leaves one row per key.
		LocalICS.sql(ics, "MERGE INTO AssetType (assettype, description) KEY(assettype) VALUES ('Page', 'Page'), "
				+ "('WCS_ABTest', 'A/B test')");
		LocalICS.sql(ics, "MERGE INTO Page (id, name, description, status) KEY(id) VALUES (11, 'Home', 'Welcome', 'PL')");
		// AbImage copies Page's columns but none of its rows, then gains the BLOB column picture,
		// so an edit of picture is a binary edit.
		LocalICS.sql(ics, "CREATE TABLE IF NOT EXISTS AbImage AS SELECT * FROM Page WITH NO DATA");
		LocalICS.sql(ics, "ALTER TABLE AbImage ADD COLUMN IF NOT EXISTS picture BLOB");
		LocalICS.sql(ics, "MERGE INTO AssetType (assettype, description) KEY(assettype) VALUES ('AbImage', 'Image')");
		LocalICS.sql(ics, "MERGE INTO AbImage (id, name, status) KEY(id) VALUES (12, 'Logo', 'PL')");
		// The variants column holds the JSON that AllVariants parses: variant B has one diff
		// setting page 11's name to Start, and no slots.
		LocalICS.sql(ics, "MERGE INTO WCS_ABTest (id, name, status, variants) KEY(id) VALUES (21, 'Home test', 'PL', "
				+ "'{\"variants\":[{\"name\":\"B\",\"diffs\":[{\"parentType\":\"Page\",\"parentId\":\"11\","
				+ "\"parentField\":\"name\",\"values\":[\"Start\"]}],\"slots\":[]}]}')");
	}

	@AfterAll
	static void close() {
		UiTestSupport.close();
	}

	/**
	 * Builds the payload for one edited field of one asset: the asset id is "Type:id" and the
	 * single value sits in an ArrayList.
	 */
	private static InsiteData edit(String asset, String field, Object value) {
		InsiteAttributeData data = new InsiteAttributeData();
		data.setName(field);
		data.setData(new ArrayList<Object>(List.of(value)));
		InsiteData d = new InsiteData();
		d.setAssetId(asset);
		d.getAttributeData().add(data);
		return d;
	}

	@Test
	@SuppressWarnings("unchecked")
	void aBinaryEditReplacesTheBlobRowOfItsVariant() throws Exception {
		LocalICS ics = UiTestSupport.ics(null);
		AssetService assets = ((ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName()))
				.getAssetService();
		AssetId id = new AssetIdImpl("WCS_ABTest", 22);
		// A fresh test asset whose variants JSON is an empty object, so the first merge starts
		// with no variant B.
		LocalICS.sql(ics, "MERGE INTO WCS_ABTest (id, name, status, variants) KEY(id) VALUES (22, 'Logo test', 'PL', '{}')");
		// Each round reads, merges and saves. The second picture must replace the row written by
		// the first, which the blob count of 1 checks.
		for (String file : List.of("first", "second")) {
			AssetData test = assets.read(id);
			// The variants are parsed again from the saved asset in each round, so the second
			// merge sees the diff the first one stored.
			AllVariants variants = new ObjectMapper().readValue((String) test.getAttributeData("variants").getData(), AllVariants.class);
			// With null slots and null removals, only the field edit is merged.
			ABTestUtil.mergeABupdates(ics, test, variants, "B", List.of(edit("AbImage:12", "picture", file)), null, null);
			assertTrue(assets.save(test, new SaveAssetsMessageCollector()).isSuccess());
		}

		AssetData test = assets.read(id);
		List<WCS_ABTestBlob> blobs = (List<WCS_ABTestBlob>) test.getAttributeData("blobs").getData();
		assertEquals(1, blobs.size());
		// The blob row is matched by variant B, type AbImage, id 12, field picture and "1". The
		// diff checked below holds that same "1" as its value, with value type blob, rather than
		// the bytes.
		assertTrue(blobs.get(0).matches("B", "AbImage", "12", "picture", "1"));
		// The stored bytes are those of the second round.
		assertEquals("second", new String(blobs.get(0).getBlobObject(ics).getBinaryStream().readAllBytes()));
		SingleDiff diff = new ObjectMapper().readValue((String) test.getAttributeData("variants").getData(), AllVariants.class)
				.getVariant("B").getDiffs().get(0);
		assertEquals("[1] blob", Arrays.toString(diff.getValues()) + " " + diff.getValueType());
	}

	@Test
	void editsAndSlotsAreMergedIntoTheVariant() throws Exception {
		LocalICS ics = UiTestSupport.ics(null);
		ServicesManager services = (ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName());
		AssetData test = services.getAssetService().read(new AssetIdImpl("WCS_ABTest", 21));
		ObjectMapper json = new ObjectMapper();
		AllVariants variants = json.readValue((String) test.getAttributeData("variants").getData(), AllVariants.class);

		// A slot on page 11 named main, with template Teaser and one argument, that is added to
		// variant B.
		SlotBean slot = new SlotBean();
		slot.setPrimaryAssetId("Page:11");
		slot.setName("main");
		slot.setTemplateName("Teaser");
		slot.setArguments(Map.of("size", List.of("big")));
		// This removal key names page 11's name field, so it drops the diff that variant B already
		// had on that field.
		SingleItemKey dropName = new SingleItemKey();
		dropName.setType("Page");
		dropName.setId("11");
		dropName.setName("name");

		ABTestUtil.mergeABupdates(ics, test, variants, "B", List.of(edit("Page:11", "description", "Hello")),
				List.of(slot), List.of(dropName));

		// In the expected JSON the name diff is gone and the description diff Hello is added with
		// a null valueType. The slot is written with every property: unset ones as null and both
		// change flags false. The assertion reads the asset's variants attribute without saving,
		// so the merge must write the new JSON back into the asset itself.
		assertEquals("{\"variants\":[{\"name\":\"B\",\"diffs\":[{\"parentType\":\"Page\",\"parentId\":\"11\","
				+ "\"parentField\":\"description\",\"values\":[\"Hello\"],\"valueType\":null}],\"slots\":[{\"parentType\":"
				+ "\"Page\",\"parentId\":\"11\",\"slotName\":\"main\",\"templateName\":\"Teaser\",\"arguments\":{\"size\":"
				+ "[\"big\"]},\"templateNameChanged\":false,\"argumentsChanged\":false,\"site\":null,\"context\":null,"
				+ "\"permissions\":null,\"assetId\":null,\"assetTypes\":null,\"pageUrl\":null}]}]}",
				test.getAttributeData("variants").getData());
	}

	@Test
	void anEditOfAFieldTheAssetLacksIsKeptAsText() throws Exception {
		LocalICS ics = UiTestSupport.ics(null);
		AssetData test = ((ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName()))
				.getAssetService().read(new AssetIdImpl("WCS_ABTest", 21));
		// An empty AllVariants has no variant C, so the merge must create it for the lookup below
		// to succeed.
		AllVariants variants = new AllVariants();
		// Page has no teaser column, yet the edit is kept as a diff holding the plain text value.
		ABTestUtil.mergeABupdates(ics, test, variants, "C", List.of(edit("Page:11", "teaser", "Hi")), null, null);
		assertEquals("[Hi]", Arrays.toString(variants.getVariant("C").getDiffs().get(0).getValues()));
	}
}
