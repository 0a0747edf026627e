/*
 * Tests in-context editing: saving field edits to stored assets, saving and voiding slots, upload
 * tokens, chunked uploads and normalizing edit values. The class seeds pages, a recommendation and
 * a tracked table once. It points the cs.docbase system property at a temporary directory, where
 * uploads land under TempObjects, and clears that property again in close. The upload tests depend
 * on a token issued to a logged-in session and checked against the user stored in that session.
 */
package com.ralbevex.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.AttributeDataImpl;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.composition.slots.SlotBean;
import com.ralbevex.services.beans.ServiceResponse;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.ui.beans.InsiteAttributeData;
import com.ralbevex.services.ui.beans.InsiteData;
import com.ralbevex.util.BlobUtil;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AttributeDefImpl;

/** In-context editing as the host's Insite pages call it, on data kept in the stand-in. */
class InsiteUtilTest {

	/**
	 * A static TempDir is created before the BeforeAll method runs and is shared by every test in
	 * the class.
	 */
	@TempDir
	static Path docBase;

	@BeforeAll
	static void open() {
		UiTestSupport.open("insite");
		System.setProperty("cs.docbase", docBase.toString());
		LocalICS ics = UiTestSupport.ics(null);
		// Slots is the only type given a manager class; Page and AdvCols have none.
		LocalICS.sql(ics, "MERGE INTO AssetType (assettype, description, classname) KEY(assettype) VALUES "
				+ "('Slots', 'Slot', 'com.ralbevex.composition.slots.SlotsManager'), ('Page', 'Page', NULL), "
				+ "('AdvCols', 'Recommendation', NULL)");
		LocalICS.sql(ics, "MERGE INTO Publication (id, name) KEY(id) VALUES (1, 'Site')");
		// Page is listed as revision tracked, so saving a page first checks it out to the user.
		LocalICS.sql(ics, "MERGE INTO RevisionTracked KEY(tablename) VALUES ('Page')");
		// Page 51 is placed in publication 1 below, while page 53 gets no AssetPublication row.
		LocalICS.sql(ics, "MERGE INTO Page (id, name, description, status, updateddate) KEY(id) VALUES "
				+ "(51, 'Home', 'Old', 'PL', TIMESTAMP '2024-01-02 10:00:00'), (53, 'Elsewhere', 'Old', 'PL', NULL)");
		// Recommendation 52 has a ruleset, and the test expects any edit to it to be refused.
		LocalICS.sql(ics, "MERGE INTO AdvCols (id, name, status, selruleset, updateddate) KEY(id) VALUES "
				+ "(52, 'Picks', 'PL', '<ruleset ADVCOLMODE=\"Rec\"/>', TIMESTAMP '2024-01-02 10:00:00')");
		LocalICS.sql(ics, "INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (51, 'Page', 1), (52, 'AdvCols', 1)");
	}

	@AfterAll
	static void close() {
		System.clearProperty("cs.docbase");
		UiTestSupport.close();
	}

	/**
	 * Builds one field edit. overwrite chooses between replacing the stored values and merging
	 * with them, as the recommendation test shows.
	 */
	private static InsiteAttributeData edit(String name, boolean overwrite, Object... values) {
		InsiteAttributeData d = new InsiteAttributeData();
		d.setName(name);
		d.setData(new ArrayList<Object>(Arrays.asList(values)));
		d.setOverwriteData(overwrite);
		return d;
	}

	private static InsiteData asset(String id, InsiteAttributeData... edits) {
		InsiteData d = new InsiteData();
		d.setAssetId(id);
		d.getAttributeData().addAll(Arrays.asList(edits));
		return d;
	}

	@Test
	void editsAreSavedToTheStoredAssetsTheUserMayEdit() throws Exception {
		LocalICS ics = UiTestSupport.login("S4", "7", "editor");
		List<String> refreshKeys = new ArrayList<String>();
		// Page 51 gets a prefixed attribute name, a null subtype and a creation date given as a
		// value with a time zone. Recommendation 52 and page 53 are renamed.
		ServiceResponse response = InsiteUtil.saveInsiteData(ics, List.of(
				asset("Page:51", edit("Attribute_description", true, "New"), edit("subtype", true, (Object) null),
						edit("createddate", true, Map.of("value", "2026-03-01 09:30:00", "tz", "UTC"))),
				asset("AdvCols:52", edit("name", true, "Renamed")), asset("Page:53", edit("name", true, "Renamed"))),
				refreshKeys, new MessageCollectors.SaveAssetsMessageCollector());

		IList page = LocalICS.sql(ics, "SELECT description, createddate FROM Page WHERE id=51");
		assertEquals("New", page.getValue("description"));
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000");
		// The date is given in UTC and stored as a local timestamp, so the expected text is that
		// instant formatted in the default time zone.
		assertEquals(local.format(Date.from(Instant.parse("2026-03-01T09:30:00Z"))), page.getValue("createddate"));
		assertEquals("editor", LocalICS.sql(ics, "SELECT cs_username FROM CheckOutInfo WHERE cs_assetid=51").getValue("cs_username"),
				"a tracked asset is checked out to the user first");
		// Both renames are refused, each with its own message, yet page 51 is still saved and the
		// response status is ERROR.
		assertEquals("Picks Elsewhere", LocalICS.sql(ics, "SELECT name FROM AdvCols WHERE id=52").getValue("name") + " "
				+ LocalICS.sql(ics, "SELECT name FROM Page WHERE id=53").getValue("name"));
		assertEquals(ServiceResponse.Status.ERROR.status(), response.status());
		assertEquals(List.of("UnableToModifyRecommendation", "assetNotInUsersSite"), response.getMessages());
	}

	@Test
	void slotsAreSavedThenVoided() throws Exception {
		LocalICS ics = UiTestSupport.ics(null);
		SlotBean bean = new SlotBean();
		bean.setName("main");
		bean.setPrimaryAssetId("Page:5");
		bean.setTemplateName("Layout");
		bean.setAssetId("Article:7");
		bean.setArguments(Map.of("color", List.of("red")));
		assertEquals(ServiceResponse.Status.SUCCESS.status(), InsiteUtil.saveSlots(ics, List.of(bean)).status());
		IList row = LocalICS.sql(ics, "SELECT * FROM Slots WHERE name='main'");
		// The primary asset "Page:5" is stored whole and is also split into its type and id
		// columns. The arguments are stored as JSON.
		assertEquals("Page:5 Page 5 Article:7 {\"color\":[\"red\"]}", row.getValue("primaryasset") + " "
				+ row.getValue("primaryassettype") + " " + row.getValue("primaryassetid") + " " + row.getValue("asset")
				+ " " + row.getValue("arguments"));

		// A bean with only a slot id and status VO updates the existing row instead of adding one.
		SlotBean voided = new SlotBean();
		voided.setSlotId("Slots:" + row.getValue("id"));
		voided.setStatus("VO");
		InsiteUtil.saveSlots(ics, List.of(voided));
		assertEquals("VO", LocalICS.sql(ics, "SELECT status FROM Slots WHERE id=?", Long.valueOf(row.getValue("id")))
				.getValue("status"));
	}

	@Test
	void uploadTokenHoldsTheSessionUserAndIsRefusedElsewhere() throws Exception {
		LocalICS ics = UiTestSupport.login("S1", "7", "editor");
		String token = InsiteUtil.getUploadToken(ics);
		LocalICS upload = UiTestSupport.ics("S1");
		// The upload context uses the same session name S1 and carries the same user in its
		// session variables as the token's owner.
		upload.SetSSVar("username", "editor");
		upload.SetSSVar("currentUser", "7");
		InsiteUtil.validateUser(upload, token, "S1");
		// A valid token logs the upload context in, setting currentUserPassword to tempPassword.
		assertEquals("tempPassword", upload.GetSSVar("currentUserPassword"));

		LocalICS otherSession = UiTestSupport.login("S2", "7", "editor");
		// The same token is refused in another session and for another user in the same session.
		assertThrows(Exception.class, () -> InsiteUtil.validateUser(otherSession, token, "S2"));
		LocalICS otherUser = UiTestSupport.login("S1", "8", "author");
		assertThrows(Exception.class, () -> InsiteUtil.validateUser(otherUser, token, "S1"));
	}

	/**
	 * The content is sent Base64-encoded in the request variable file, under session S3.
	 */
	private static long upload(LocalICS ics, String token, String file, String content) throws Exception {
		ics.SetVar("file", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
		return InsiteUtil.uploadToTempObjects(ics, token, "S3", "file", file, true);
	}

	@Test
	void chunkedUploadIsJoinedIntoTheLastTempObject() throws Exception {
		LocalICS ics = UiTestSupport.login("S3", "7", "editor");
		String token = InsiteUtil.getUploadToken(ics);
		long part0 = upload(ics, token, "doc.part0", "Hello, ");
		long part1 = upload(ics, token, "doc.part1", "world");
		// A whole doc.txt is uploaded before the gather, so the joined file must not overwrite it.
		upload(ics, token, "doc.txt", "first");
		// The gather operation joins the listed parts, in list order and by their temp object ids,
		// into one temp object named doc.txt.
		ics.SetVar("operation", "gather");
		ics.SetVar("fileNamesList", "doc.part0,doc.part1");
		ics.SetVar("blobIdList", part0 + "," + part1);
		long joined = upload(ics, token, "doc.txt", "");

		assertEquals("Hello, world", new String(BlobUtil.getURLColumnBytes(ics, "TempObjects", "urldata",
				String.valueOf(joined)), StandardCharsets.UTF_8));
		Path folder = docBase.resolve("TempObjects");
		// The joined content goes to doc,0.txt because doc.txt already exists. Both part files are
		// removed afterwards.
		assertEquals("Hello, world", Files.readString(folder.resolve("doc,0.txt")), "the newest version is joined");
		assertEquals("first", Files.readString(folder.resolve("doc.txt")));
		assertFalse(Files.exists(folder.resolve("doc.part0")) || Files.exists(folder.resolve("doc.part1")));
		assertEquals("editor", ics.GetSSVar("username"), "the session user is restored");

		// For a BLOB field, an edit value carrying filename and tempObjectId becomes a BlobObject
		// with the uploaded content.
		List<?> edited = InsiteUtil.normalizeData(ics, new AttributeDefImpl("file", AttributeTypeEnum.BLOB), List.of(),
				edit("file", true, Map.of("filename", "doc.txt", "tempObjectId", String.valueOf(joined))));
		BlobObject blob = (BlobObject) edited.get(0);
		assertEquals("doc.txt Hello, world", blob.getFilename() + " " + new String(blob.getBinaryStream().readAllBytes(),
				StandardCharsets.UTF_8), "a file edit takes the uploaded temporary object");
	}

	@Test
	void manualRecommendationsKeepStoredEntriesWithTheirBucket() {
		// A stored recommendation is a map from field name to its data. Its bucket must survive
		// the edit.
		Map<String, AttributeData> stored = new HashMap<String, AttributeData>();
		stored.put("assetid", new AttributeDataImpl(null, "assetid", AttributeTypeEnum.ASSET, new AssetIdImpl("Page", 9)));
		stored.put("assettype", new AttributeDataImpl(null, "assettype", AttributeTypeEnum.STRING, "Page"));
		stored.put("confidence", new AttributeDataImpl(null, "confidence", AttributeTypeEnum.LONG, 0.5d));
		stored.put("bucket", new AttributeDataImpl(null, "bucket", AttributeTypeEnum.STRING, "summer"));
		// With overwrite false, the null edit value keeps the stored entry with its bucket.
		// "Article:3" adds a new entry whose confidence is 0.99.
		List<?> recs = InsiteUtil.normalizeData(null, new AttributeDefImpl("Manualrecs", AttributeTypeEnum.ASSET),
				List.of(stored), edit("Manualrecs", false, null, "Article:3"));

		@SuppressWarnings("unchecked")
		Map<String, AttributeData> kept = (Map<String, AttributeData>) recs.get(0), added = (Map<String, AttributeData>) recs.get(1);
		assertEquals("bucket summer", kept.get("bucket").getAttributeName() + " " + kept.get("bucket").getData());
		assertEquals(new AssetIdImpl("Article", 3), added.get("assetid").getData());
		assertEquals(0.99d, added.get("confidence").getData());
	}
}
