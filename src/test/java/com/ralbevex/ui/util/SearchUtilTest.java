/*
 * Tests SearchUtil's JSON request building, its result rows for list, thumbnail and bookmark
 * views, its column sorting, date formatting and saved-search criteria. Every test uses one
 * context on a named in-memory H2 database loaded from search-data.sql and the shipped
 * searchview.xml settings. Requests are proxies that answer only the parameter methods. Variables
 * set on the shared context stay visible to tests that run later.
 */
package com.ralbevex.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration2.beanutils.ConfigurationDynaBean;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.services.SearchService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.ui.beans.UISearchResultBean;
import com.ralbevex.system.SessionFactory;

/** The search UI helpers with the shipped view settings, on the rows of a search of search-data.sql. */
class SearchUtilTest {

	private static ICS ics;
	private static ConfigurationDynaBean view;
	private static final ObjectMapper JSON = new ObjectMapper();

	@BeforeAll
	static void data() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive until the JVM exits, so the
		// loaded rows persist between connections. reset clears only the property.
		System.setProperty(LocalICS.DB_URL, "jdbc:h2:mem:search-ui;DB_CLOSE_DELAY=-1");
		ics = new LocalICS();
		LocalICS.sql(ics, "RUNSCRIPT FROM 'classpath:/com/ralbevex/services/search-data.sql'");
		ics.SetSSVar("currentUser", "u1");
		ics.SetSSVar("pubid", "1");
		ics.SetSSVar("time.zone", "UTC");
		view = new ConfigurationDynaBean(new Configurations().xml(SearchUtilTest.class.getResource("/search/searchview.xml")));
	}

	@AfterAll
	static void reset() {
		System.clearProperty(LocalICS.DB_URL);
	}

	/** A request with those parameters (name, value, ...) and no attributes. */
	static HttpServletRequest request(String... params) {
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		// Arguments come in name-value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], new String[] { params[i + 1] });
		return (HttpServletRequest) Proxy.newProxyInstance(SearchUtilTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
					// Methods called without arguments, such as getParameterMap, get a null v.
					String[] v = args == null ? null : map.get(args[0]);
					switch (m.getName()) {
					case "getParameterMap":
						return map;
					case "getParameter":
						return v == null ? null : v[0];
					case "getParameterValues":
						return v;
					default:
						return null;
					}
				});
	}

	private static List<ResultRow> rows() throws Exception {
		SearchService search = ((ServicesManager) SessionFactory.getSession(ics)
				.getManager(ServicesManager.class.getName())).getSearchService();
		// Searches site 1 for Home with no further filters. The tests expect at least two rows: an
		// Article first and Page 11 second.
		return search.search(1, "Home", null, null, null, -1, null);
	}

	@Test
	void searchBrowseAndReportRequestsAsJson() throws Exception {
		JsonNode q = JSON.readTree(SearchUtil.buildSearchQuery(ics, request("searchType", "advanced", "searchText", "Home",
				"assetType", "Article", "assetSubType", "<b>", "author", "Any", "modified", "Custom Range", "modifiedFrom",
				"1000", "modifiedTo", "2000", "attributes", "[{\"attributeName\":\"headline\",\"attributeValue\":\"Sieg\"}]"),
				view));
		// The row count and the default sort column come from searchview.xml.
		assertEquals("20", q.get("rows").asText());
		assertEquals("updateddate", q.get("defaultSortColumn").asText());
		assertEquals("Article", q.get("assetType").asText());
		// The subtype "<b>" is refused and sent as null, and the author Any also becomes null.
		assertTrue(q.get("assetSubType").isNull(), "a refused subtype is not sent");
		assertTrue(q.get("author").isNull());
		assertEquals("", q.get("configName").asText(), "no config element named");
		assertEquals("2000", q.get("modifiedTo").asText());
		// Each attribute object of the parameter becomes a "name=value" string.
		assertEquals("headline=Sieg", q.get("attributes").get(0).asText());

		JsonNode b = JSON.readTree(SearchUtil.buildBrowseQuery(request("browse", "yes", "browseUrl", "a b/c"), view));
		assertTrue(b.get("browse").asBoolean());
		// The browse URL is form-encoded: the space becomes + and the slash %2F.
		assertEquals("a+b%2Fc", b.get("browseUrl").asText());
		JsonNode r = JSON.readTree(SearchUtil.buildReportQuery(request("chartName", "c1", "searchView", "list"), view));
		assertEquals("c1", r.get("chartName").asText());
		assertEquals("list", r.get("searchView").asText());
	}

	@Test
	void listThumbnailAndBookmarkRows() throws Exception {
		// This variable stays on the shared context after the test ends.
		ics.SetVar("assetType", "Article");
		List<UISearchResultBean> list = SearchUtil.buildListData(ics, rows(), view, true);
		Map<String, Object> home = list.get(1).getFields();
		assertEquals("Page:11", home.get("id"));
		assertTrue(String.valueOf(home.get("updateddate")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"), "the configured format");
		assertEquals("en_US", list.get(0).getFields().get("locale"));
		// Without dimensions no row has a locale column.
		assertFalse(SearchUtil.buildListData(ics, rows(), view, false).get(0).getFields().containsKey("locale"),
				"no locale column without dimensions");

		List<UISearchResultBean> thumbs = SearchUtil.buildThumbnailData(ics, rows(), view, false);
		assertEquals("", thumbs.get(1).getFields().get("attribute"), "Page has a configured thumbnail");
		assertFalse(thumbs.get(0).getFields().containsKey("attribute"), "Article takes the default one");

		UISearchResultBean mark = SearchUtil.buildBookmarkData(ics, rows().get(1), SearchUtil.getColumnList(ics, view, false));
		// Without a configured format, bookmark dates use the SHORT style, for example 1/2/24,
		// 3:04 PM.
		assertTrue(String.valueOf(mark.getFields().get("updateddate")).matches("\\d+/\\d+/\\d+, .*"), "SHORT by default");
	}

	@Test
	void columnsSortAndDates() throws Exception {
		// The result names the sort column with a sign for its direction: updateddate is the
		// fourth column and descending adds the minus, giving "-4".
		assertEquals("-4", SearchUtil.getSortInfo(ics, view, true, null), "updateddate descending, fourth column");
		assertEquals("1", SearchUtil.getSortInfo(ics, view, false, "name"));
		Map<String, String> sort = new HashMap<String, String>();
		sort.put("Name", "name");
		// Each label maps to its field, and a descending default is marked with a leading minus.
		sort.put("Modified", "-updateddate");
		assertEquals(sort, SearchUtil.getSortFields(ics, view, false));
		// The compact value holds year to milliseconds and is printed with the given pattern. The
		// session zone UTC leaves the hour unchanged.
		assertEquals("01/02/2024 03:04", SearchUtil.formatDate(ics, null, "20240102030405000", "MM/dd/yyyy HH:mm"));
	}

	@Test
	void savedSearchCriteriaFromTheRequest() throws Exception {
		SearchCriteria c = SearchUtil.createSearchCriteriaForSaveSearch(ics, request("assetName", "O_quote_Brien",
				"assetType", "Article", "keyword", SearchUtil.ALL_OF_THESE_WORDS, "modified", SearchUtil.PAST_WEEK,
				"locale", "Any", "attributes", "[{\"attributeName\":\"headline\",\"attributeValue\":\"Sieg\"}]"), 1L);
		// _quote_ in a name parameter is turned back into an apostrophe.
		assertEquals("O'Brien", c.getName());
		assertEquals(SearchCriteria.Operation.ALL, c.getOperation());
		assertEquals(SearchCriteria.DateOption.PASTWEEK, c.getModifiedDateOption());
		// A locale of Any leaves the criteria without a locale.
		assertEquals(null, c.getLocale());
		assertEquals("Sieg", c.getAttributeValues().get(0).getAttributeValue());

		// buildSearchCriteria also accepts attributes as a plain "name=value" string.
		c = SearchUtil.buildSearchCriteria(ics, request("assetType", "Article", "attributes", "headline=Big win"), 1);
		assertEquals(Arrays.asList("headline", "Big win"),
				Arrays.asList(c.getAttributeValues().get(0).getAttributeName(), c.getAttributeValues().get(0).getAttributeValue()));
	}
}
