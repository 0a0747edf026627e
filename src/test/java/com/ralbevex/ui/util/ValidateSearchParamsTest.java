/*
 * Checks that search-parameter validation returns the names of the failing parameters in the order
 * they were passed, and removes the page variable of a refused one.
 */
package com.ralbevex.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

class ValidateSearchParamsTest {

	@Test
	void refusesTheBadSearchParametersAndDropsTheirVariables() {
		ICS ics = new LocalICS();
		ics.SetVar("assetName", "x<script>");
		List<?> invalid = ValidateSearchParams.validateInput(ics, SearchUtilTest.request("searchText", "Home page",
				"assetType", "Article", "assetId", "21", "assetName", "x<script>", "description", "a%3Cb", "tags", "100%",
				"author", "O'Brien", "startMenuId", "1x", "unchecked", "<>"), new ArrayList<Object>());
		// Bad values are rejected in several forms: markup, an encoded angle bracket, a percent
		// sign, a quote, and a non-numeric id. The parameter named unchecked still passes although
		// it holds angle brackets.
		assertEquals(Arrays.asList("assetName", "description", "tags", "author", "startMenuId"), invalid);
		assertNull(ics.GetVar("assetName"));
	}
}
