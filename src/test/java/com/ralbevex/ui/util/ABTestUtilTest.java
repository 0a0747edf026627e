package com.ralbevex.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import COM.FutureTense.CS.LocalICS;

import com.ralbevex.abtest.beans.AllVariants;
import com.ralbevex.abtest.beans.SingleItemKey;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.composition.slots.SlotBean;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.ui.beans.InsiteAttributeData;
import com.ralbevex.services.ui.beans.InsiteData;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/** Edits and slot changes merged into an A/B test's variant, as the A/B test editing page does. */
class ABTestUtilTest {

	@BeforeAll
	static void open() {
		UiTestSupport.open("abtest");
		LocalICS ics = UiTestSupport.ics(null);
		LocalICS.sql(ics, "MERGE INTO AssetType (assettype, description) KEY(assettype) VALUES ('Page', 'Page'), "
				+ "('WCS_ABTest', 'A/B test')");
		LocalICS.sql(ics, "MERGE INTO Page (id, name, description, status) KEY(id) VALUES (11, 'Home', 'Welcome', 'PL')");
		LocalICS.sql(ics, "MERGE INTO WCS_ABTest (id, name, status, variants) KEY(id) VALUES (21, 'Home test', 'PL', "
				+ "'{\"variants\":[{\"name\":\"B\",\"diffs\":[{\"parentType\":\"Page\",\"parentId\":\"11\","
				+ "\"parentField\":\"name\",\"values\":[\"Start\"]}],\"slots\":[]}]}')");
	}

	@AfterAll
	static void close() {
		UiTestSupport.close();
	}

	@Test
	void editsAndSlotsAreMergedIntoTheVariant() throws Exception {
		LocalICS ics = UiTestSupport.ics(null);
		ServicesManager services = (ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName());
		AssetData test = services.getAssetService().read(new AssetIdImpl("WCS_ABTest", 21));
		ObjectMapper json = new ObjectMapper();
		AllVariants variants = json.readValue((String) test.getAttributeData("variants").getData(), AllVariants.class);

		InsiteAttributeData description = new InsiteAttributeData();
		description.setName("description");
		description.setData(new ArrayList<Object>(List.of("Hello")));
		InsiteData page = new InsiteData();
		page.setAssetId("Page:11");
		page.getAttributeData().add(description);
		SlotBean slot = new SlotBean();
		slot.setPrimaryAssetId("Page:11");
		slot.setName("main");
		slot.setTemplateName("Teaser");
		slot.setArguments(Map.of("size", List.of("big")));
		SingleItemKey dropName = new SingleItemKey();
		dropName.setType("Page");
		dropName.setId("11");
		dropName.setName("name");

		ABTestUtil.mergeABupdates(ics, test, variants, "B", List.of(page), List.of(slot), List.of(dropName));

		assertEquals("{\"variants\":[{\"name\":\"B\",\"diffs\":[{\"parentType\":\"Page\",\"parentId\":\"11\","
				+ "\"parentField\":\"description\",\"values\":[\"Hello\"],\"valueType\":null}],\"slots\":[{\"parentType\":"
				+ "\"Page\",\"parentId\":\"11\",\"slotName\":\"main\",\"templateName\":\"Teaser\",\"arguments\":{\"size\":"
				+ "[\"big\"]},\"templateNameChanged\":false,\"argumentsChanged\":false,\"site\":null,\"context\":null,"
				+ "\"permissions\":null,\"assetId\":null,\"assetTypes\":null,\"pageUrl\":null}]}]}",
				test.getAttributeData("variants").getData());
	}
}
