/*
 * Reads templates through the template service from an in-memory database seeded once for the
 * whole class with one site, six templates and one element. Only templates 1 to 5 are linked to
 * site 1, and the others differ by subtype, template type code and name so that filtering,
 * ordering and paging each change the result. Argument lists are stored as JSON text bound as a
 * statement parameter and come back as argument beans with value maps. The service is kept in a
 * static field because setup runs once before all tests.
 */
package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.asset.basic.template.ArgumentBean;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.ralbevex.services.beans.asset.basic.template.TemplatesBean;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/** Templates of a site and type, their arguments and thumbnails, through the template service. */
class TemplateServiceImplTest {

	private static TemplateService templates;

	@BeforeAll
	static void data() throws Exception {
		System.setProperty(LocalICS.DB_URL, "jdbc:h2:mem:templates;DB_CLOSE_DELAY=-1");
		ICS ics = Factory.newCS();
		LocalICS.sql(ics, "INSERT INTO Publication (id, name) VALUES (1, 'Avi')");
		// Template is given a manager class name while CSElement has none.
		LocalICS.sql(ics, "INSERT INTO AssetType (assettype, description, classname) VALUES "
				+ "('Template', 'Template', 'com.zalralix.xcelerate.asset.TemplateManager'), ('CSElement', 'Element', null)");
		// With the LAYOUT type and type Page, the rows that match are PageLayout, PageLayout_touch
		// and the typeless Generic; Teaser has another type code, ArticleLayout another subtype
		// and Other is not in the site.
		LocalICS.sql(ics, "INSERT INTO Template (id, name, description, subtype, tname, ttype, thumbnail, arguments) VALUES "
				+ "(1, 'PageLayout', 'Layout', 'Page', 'PageLayout', 'l', X'89504E47', ? FORMAT JSON), "
				+ "(2, 'PageLayout_touch', 'For phones', 'Page', 'PageLayout_touch', 'l', null, null), "
				+ "(3, 'Generic', 'Any type', null, '/Generic', 'l', null, null), (4, 'Teaser', '', 'Page', 'Teaser', 'b', null, null), "
				+ "(5, 'ArticleLayout', '', 'Article', 'ArticleLayout', 'l', null, null), (6, 'Other', '', 'Page', 'Other', 'l', null, null)",
				"[{\"name\":\"style\",\"description\":\"\",\"values\":[{\"value\":\"wide\",\"description\":\"Wide\"},"
						+ "{\"value\":\"narrow\",\"description\":\"Narrow\"}]}]");
		LocalICS.sql(ics, "INSERT INTO CSElement (id, name, arguments) VALUES (7, 'Teaser', ? FORMAT JSON)",
				"[{\"name\":\"count\",\"description\":\"How many\",\"values\":[{\"value\":\"3\",\"description\":\"Three\"}]}]");
		// Template 6 is never linked to the site, so it never appears in a listing.
		for (int id = 1; id <= 5; id++)
			LocalICS.sql(ics, "INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (?, 'Template', 1)", id);
		templates = ((ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName())).getTemplateService();
	}

	@AfterAll
	static void reset() {
		System.clearProperty(LocalICS.DB_URL);
	}

	private static List<String> names(List<TemplateBean> beans) {
		return beans.stream().map(TemplateBean::getName).collect(Collectors.toList());
	}

	@Test
	void templatesOfTheTypeAndSitePagedAndOfADeviceGroup() throws Exception {
		TypeBean page = new TypeBean("Page");
		List<TemplateBean.Type> layouts = Arrays.asList(TemplateBean.Type.LAYOUT);
		// The two trailing numbers are a start index and a page size, as the calls below show:
		// start 1 with size 1 gives the second name, and start 5 gives nothing.
		TemplatesBean all = templates.fetchTemplates(1L, page, layouts, null, 0, 10);
		// The count is the total of matches, not the size of the page, as the single-item page
		// below also reports 3.
		assertEquals(3, all.getCount());
		assertEquals(Arrays.asList("Generic", "PageLayout", "PageLayout_touch"), names(all.getTemplates()), "in tname order");
		TemplateBean layout = all.getTemplates().get(1);
		// The page name joins the site name, the subtype and the template name; a typeless
		// template skips the subtype.
		assertEquals("Avi/Page/PageLayout", layout.getPageName());
		assertEquals("Avi/Generic", all.getTemplates().get(0).getPageName(), "a typeless template's page");
		// A thumbnail URL is built only for a row whose thumbnail column is set.
		assertEquals("ImageRendererServlet?id=1&assettype=Template&attribute=Thumbnail", layout.getThumbnailUrl());
		assertNull(all.getTemplates().get(2).getThumbnailUrl());
		// With a null type list Teaser is counted too, giving 4.
		assertEquals(4, templates.fetchTemplates(1L, page, null, null, 0, 10).getCount(), "a null type list gives every template type");

		TemplatesBean second = templates.fetchTemplates(1L, page, layouts, null, 1, 1);
		assertEquals(3, second.getCount());
		assertEquals(Arrays.asList("PageLayout"), names(second.getTemplates()));
		assertTrue(templates.fetchTemplates(1L, page, layouts, null, 5, 10).getTemplates().isEmpty(), "a page past the end");

		// With the trailing _touch argument, only PageLayout_touch remains of the names matched by
		// the comma-separated patterns.
		TemplatesBean touch = templates.fetchTemplates(1L, page, Arrays.asList(TemplateBean.Type.LAYOUT, TemplateBean.Type.PAGELET),
				"Page.*,Teaser", 0, 10, "_touch");
		assertEquals(Arrays.asList("PageLayout_touch"), names(touch.getTemplates()));
	}

	@Test
	void argumentsOfATemplateAndOfAnElement() throws Exception {
		List<ArgumentBean> args = templates.getTemplateArguments("PageLayout", "Page");
		assertEquals(1, args.size());
		// The stored description is empty, so the argument's name is used.
		assertEquals("style", args.get(0).getDescription(), "a blank description is the name");
		// The stored values are wide then narrow, but the map prints them in key order.
		assertEquals("{narrow=Narrow, wide=Wide}", args.get(0).getValues().toString());
		assertEquals("{narrow=Narrow, wide=Wide}", templates.getArguments(new AssetIdImpl("Template", 1)).get(0).getValues().toString());
		ArgumentBean count = templates.getArguments(new AssetIdImpl("CSElement", 7)).get(0);
		assertEquals("count How many {3=Three}", count.getName() + " " + count.getDescription() + " " + count.getValues());
		// Generic stores no arguments, and the result is an empty list, not null.
		assertTrue(templates.getTemplateArguments("Generic", null).isEmpty());
	}
}
