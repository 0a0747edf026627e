/*
 * Runs the search service against an H2 database loaded from search-data.sql, through one context
 * for user u1 in site 1 that is set up once for the class. ids turns results into ordered Type:id
 * strings, so each assertion checks order as well as membership. The smart-list and bookmark tests
 * write rows into this shared database, and those rows stay there for the rest of the run.
 */
package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.search.query.SortOrderImpl;
import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.response.MessageCollectors.SmartListMessageCollector;
import com.ralbevex.services.beans.search.BookmarkBean;
import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.beans.search.SmartList;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/** Search, smart lists and bookmarks over the assets of search-data.sql, logged in as alice in site 1. */
class SearchServiceImplTest {

	/**
	 * Shared by all tests; treeNodeSearch uses the context directly instead of going through the
	 * service.
	 */
	private static ICS ics;
	private static SearchService search;

	@BeforeAll
	static void data() {
		// The URL must be set before the LocalICS is constructed, so that the context opens this
		// database.
		System.setProperty(LocalICS.DB_URL, "jdbc:h2:mem:search-service;DB_CLOSE_DELAY=-1");
		ics = new LocalICS();
		// RUNSCRIPT loads the classpath script into the fresh in-memory database.
		LocalICS.sql(ics, "RUNSCRIPT FROM 'classpath:/com/ralbevex/services/search-data.sql'");
		ics.SetSSVar("currentUser", "u1");
		ics.SetSSVar("pubid", "1");
		search = ((ServicesManager) SessionFactory.getSession(ics).getManager(ServicesManager.class.getName()))
				.getSearchService();
	}

	@AfterAll
	static void reset() {
		System.clearProperty(LocalICS.DB_URL);
	}

	/**
	 * Reads the AssetType and id index columns of each row, so Page 11 becomes Page:11.
	 */
	static List<String> ids(List<ResultRow> rows) {
		List<String> ids = new ArrayList<String>();
		for (ResultRow r : rows)
			ids.add(r.getIndexData("AssetType").getData() + ":" + r.getIndexData("id").getData());
		return ids;
	}

	/**
	 * Each block starts from a fresh SearchCriteria limited to site 1, so settings from an earlier
	 * block do not carry over.
	 */
	private static SearchCriteria criteria() {
		SearchCriteria c = new SearchCriteria();
		c.setSiteId(1);
		return c;
	}

	@Test
	void simpleSearchFindsTheSitesLiveAssetsOfTheTypes() throws Exception {
		// Home matches Page 11 and Article 21, and with the name sort the page comes first.
		assertEquals(Arrays.asList("Page:11", "Article:21"),
				ids(search.search(1, "Home", null, null, null, -1, Arrays.asList(new SortOrderImpl("name", true)))));
		TypeBean article = new TypeBean();
		article.setType("Article");
		assertEquals(Arrays.asList("Article:21"), ids(search.search(1, "Home", null, Arrays.asList(article), null, -1, null)));
		// STARTS_WITH narrows the match to the About page.
		assertEquals(Arrays.asList("Page:12"), ids(search.search(1, "About", "STARTS_WITH", null, null, -1, null)));
	}

	@Test
	void advancedSearchMeetsEveryCriterion() throws Exception {
		SearchCriteria c = criteria();
		// ALL requires both words, matched regardless of case, so only Article 21 qualifies. ANY
		// with the German word also brings in Article 22.
		c.setPhrase("home NEWS");
		c.setOperation(SearchCriteria.Operation.ALL);
		assertEquals(Arrays.asList("Article:21"), ids(search.search(c, 20, null)));
		c.setPhrase("Nachrichten Home");
		c.setOperation(SearchCriteria.Operation.ANY);
		assertEquals(Arrays.asList("Article:21", "Article:22"), ids(search.search(c, 20, null)));

		c = criteria();
		c.setAuthor("bob");
		assertEquals(Arrays.asList("Article:22"), ids(search.search(c, 20, null)),
				"without a type only the types of the site's search start menu");

		c = criteria();
		c.setType("Article");
		c.setTags("news");
		c.setModifiedDateOption(SearchCriteria.DateOption.PASTMONTH);
		assertEquals(Arrays.asList("Article:21"), ids(search.search(c, 20, null)));

		c = criteria();
		c.setType("Page");
		// 30 * 86400000L is 2,592,000,000 ms, or 30 days. The L keeps the product in long, because
		// as an int it would pass 2,147,483,647 and overflow.
		c.setModifiedDateFrom(new Date(System.currentTimeMillis() - 30 * 86400000L));
		c.setModifiedDateTo(new Date(System.currentTimeMillis() - 86400000L));
		assertEquals(Arrays.asList("Page:12"), ids(search.search(c, 20, null)));

		c = criteria();
		c.setType("Article");
		// With locale de_DE, the headline criterion finds Article 22 for Sieg and nothing for Big
		// win.
		c.setLocale("de_DE");
		SearchCriteria.AttributeValue headline = new SearchCriteria.AttributeValue();
		headline.setAttributeName("headline");
		headline.setAttributeValue("Sieg");
		c.getAttributeValues().add(headline);
		assertEquals(Arrays.asList("Article:22"), ids(search.search(c, 20, null)));
		headline.setAttributeValue("Big win");
		assertEquals(Arrays.asList(), ids(search.search(c, 20, null)));
	}

	@Test
	void treeNodeSearchReadsEveryBatchAndSortsThem() throws Exception {
		// Of the four ids only three come back, sorted by name across all batches rather than
		// within each one. Page 13 is absent; the bookmark test treats it as voided.
		List<ResultRow> rows = SearchServiceImpl.searchTreeNode(ics, 1, Arrays.asList(new AssetIdImpl("Page", 11),
				new AssetIdImpl("Page", 13), new AssetIdImpl("Article", 21), new AssetIdImpl("Page", 12)), 2, 10,
				new SortOrderImpl("name", true));
		assertEquals(Arrays.asList("Page:12", "Page:11", "Article:21"), ids(rows));
	}

	@Test
	void searchEnabledTypesAndTheirAttributes() throws Exception {
		assertTrue(search.isSearchEnabled("Article"));
		assertFalse(search.isSearchEnabled("Page"), "Page has no index of its own");
		List<String> names = new ArrayList<String>();
		for (AttributeDef d : search.getSearchEnabledAttributes("Article", null))
			names.add(d.getName());
		// Attributes come back in this order: name, locale, headline.
		assertEquals(Arrays.asList("name", "locale", "headline"), names);
		assertTrue(search.getSearchEnabledAttributes("Page", null).isEmpty());
	}

	@Test
	void smartListsAreSavedReadAndDeleted() throws Exception {
		SearchCriteria c = criteria();
		c.setType("Article");
		c.setTags("news");
		// A date one second past the epoch is used to show later that the stored criteria read
		// back exactly.
		c.setModifiedDateFrom(new Date(1000));
		SmartList list = new SmartList();
		list.setName("My news");
		list.setUserName("alice");
		list.setSiteId(1L);
		list.setPostPage(SmartList.SearchType.ADVANCED);
		list.setSearchCriteria(c);
		assertTrue(search.saveSmartList(list, new SmartListMessageCollector()));
		// Another user saves two lists shared with Author plus one other role. Only the
		// GeneralAdmin one is expected to reach u1.
		for (String role : Arrays.asList("GeneralAdmin", "Designer")) {
			SmartList shared = new SmartList();
			shared.setName("Shared with " + role);
			shared.setUserName("bob");
			shared.setSiteId(1L);
			shared.getRoles().addAll(Arrays.asList("Author", role));
			shared.setPostPage(SmartList.SearchType.SIMPLE);
			shared.setSearchCriteria(criteria());
			assertTrue(search.saveSmartList(shared, new SmartListMessageCollector()));
		}

		List<SmartList> lists = search.getSmartLists();
		assertEquals(Arrays.asList("My news", "Shared with GeneralAdmin"), lists.stream().map(SmartList::getName).toList(),
				"her own and those shared with a role she has in the site");
		SmartList read = search.getSmartList(lists.get(0).getId());
		assertEquals("My news", read.getName());
		assertEquals(SmartList.SearchType.ADVANCED, read.getPostPage());
		assertEquals(new Date(1000), read.getSearchCriteria().getModifiedDateFrom());
		assertEquals(Arrays.asList("Article:21", "Article:22"), ids(search.search(read.getSearchCriteria(), 20, null)));

		// An id of 0 makes the same list count as new, so saving it runs into the unique-name rule
		// and the collector holds that message key.
		list.setId(0);
		SmartListMessageCollector refused = new SmartListMessageCollector();
		assertFalse(search.saveSmartList(list, refused), "a second list of the same name");
		assertEquals("youmustspecifyauniquenameforthismartlist", refused.getMessage());

		// After a delete, reading the id gives null rather than a list.
		assertTrue(search.deleteSmartList(read.getId()));
		assertNull(search.getSmartList(read.getId()));
	}

	@Test
	void bookmarksAreAddedListedAndRemoved() throws Exception {
		assertEquals(2, search.addBookmarks(Arrays.asList(new AssetIdImpl("Page", 11), new AssetIdImpl("Article", 21),
				new AssetIdImpl("Page", 13), new AssetIdImpl("Page", 11))), "a voided asset and a repeat are not added");
		List<String> marked = new ArrayList<String>();
		for (BookmarkBean b : search.getBookmarks())
			marked.add(String.valueOf(b.getAssetId()));
		// Bookmarks come back in the order they were added, without the voided Page 13 or the
		// repeated Page 11.
		assertEquals(Arrays.asList("Page:11", "Article:21"), marked);
		assertTrue(search.removeBookmarks(Arrays.asList(new AssetIdImpl("Page", 11))));
		// Removing Page 11 leaves only Article 21.
		assertEquals(1, search.getBookmarks().size());
	}
}
