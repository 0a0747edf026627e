/*
 * Translates a SearchCriteria into a single search QueryExpression. cookQuery asks six builders
 * for clauses: phrase, parent asset, modified date, locale, asset type with attributes, and
 * author. It folds them together with buildAndQuery, so any builder may return null to mean no
 * restriction, and the whole result is null when no criterion is set. The asset-type and attribute
 * builders read start menus, asset definitions and an ICS property through the held service, and
 * only that path can raise ServiceException. Open-ended date ranges are closed with fixed far-past
 * and far-future bounds.
 */
package com.ralbevex.services.dao.helper;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.search.query.QueryExpressionImpl;
import com.ralbevex.services.AbstractService;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.ui.util.GenericUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public final class AdvancedSearchQueryCooker {

	/**
	 * Supplies the manager, the site and asset services, and the ICS used for the type and
	 * attribute clauses; set once at construction.
	 */
	private final AbstractService service;

	public AdvancedSearchQueryCooker(AbstractService service) {
		this.service = service;
	}

	/**
	 * @return the service
	 */
	public AbstractService getService() {
		return service;
	}

	public QueryExpression cookQuery(final String searchField, final SearchCriteria searchCriteria) throws ServiceException {
		QueryExpression q = null;
		// Starting from null lets the first non-null clause become the root expression. Later
		// clauses are ANDed onto it in this fixed order.
		q = buildAndQuery(q, buildPhraseQuery(searchField, searchCriteria));
		q = buildAndQuery(q, buildParentAssetQuery(searchCriteria));
		q = buildAndQuery(q, buildModifiedDateQuery(searchCriteria));
		q = buildAndQuery(q, buildLocaleQuery(searchCriteria));
		q = buildAndQuery(q, buildAssetTypeAttributesQuery(searchCriteria));
		q = buildAndQuery(q, buildAuthorQuery(searchCriteria));
		return q;
	}

	/**
	 * Null acts as the identity, so callers can fold optional clauses without null checks. For
	 * example, (null, B) gives B, (A, null) gives A, and (A, B) gives A.and(B).
	 */
	public static QueryExpression buildAndQuery(QueryExpression query1, QueryExpression query2) {
		if (query1 == null && query2 == null) {
			return null;
		} else if (query1 != null) {
			return query2 == null ? query1 : query1.and(query2);
		} else {
			return query2;
		}
	}

	/**
	 * Same null handling as buildAndQuery, but joins the two sides with or when both are present.
	 */
	public static QueryExpression buildOrQuery(QueryExpression query1, QueryExpression query2) {
		if (query1 == null && query2 == null) {
			return null;
		} else if (query1 != null) {
			return query2 == null ? query1 : query1.or(query2);
		} else {
			return query2;
		}
	}

	private QueryExpression buildPhraseQuery(final String searchField, final SearchCriteria sc) {
		String phrase = sc.getPhrase();
		SearchCriteria.Operation operation = sc.getOperation();
		QueryExpression expr = null;
		// A blank phrase, or one beginning with an asterisk, adds no clause.
		if (StringUtils.isNotBlank(phrase) && !phrase.startsWith("*")) {
			if (operation == SearchCriteria.Operation.ALL) {
				// For ALL, the phrase is split on single spaces and every keyword must match.
				String[] keywords = phrase.split(" ");
				for (int index = 0; index < keywords.length; index++) {
					// Each keyword is tried as typed, upper case, lower case and capitalized, ORed
					// together. For example, "fooBar" gives fooBar OR FOOBAR OR foobar OR FooBar,
					// and the per-keyword groups are then ANDed.
					QueryExpression q = new QueryExpressionImpl(searchField, Operation.CONTAINS, keywords[index]);
					q = q.or(new QueryExpressionImpl(searchField, Operation.CONTAINS, StringUtils.upperCase(keywords[index])));
					q = q.or(new QueryExpressionImpl(searchField, Operation.CONTAINS, StringUtils.lowerCase(keywords[index])));
					q = q.or(new QueryExpressionImpl(searchField, Operation.CONTAINS, StringUtils.capitalize(keywords[index])));
					expr = (expr == null) ? q : expr.and(q);
				}
			} else {
				// For any other operation the whole phrase is one term, matched under the same
				// four case variants.
				expr = new QueryExpressionImpl(searchField, Operation.CONTAINS, phrase);
				expr = expr.or(new QueryExpressionImpl(searchField, Operation.CONTAINS, StringUtils.upperCase(phrase)));
				expr = expr.or(new QueryExpressionImpl(searchField, Operation.CONTAINS, StringUtils.lowerCase(phrase)));
				expr = expr.or(new QueryExpressionImpl(searchField, Operation.CONTAINS, StringUtils.capitalize(phrase)));
			}
		}
		return expr;
	}

	private QueryExpression buildParentAssetQuery(final SearchCriteria sc) {
		AssetId parentId = sc.getParentId();
		if (parentId == null) {
			return null;
		} else {
			// Matches assets whose ImmediateParents field holds the parent's numeric id.
			return new QueryExpressionImpl("ImmediateParents", Operation.EQUALS, Long.valueOf(parentId.getId()));
		}
	}

	private QueryExpression buildModifiedDateQuery(final SearchCriteria sc) {
		SearchCriteria.DateOption dateOption = sc.getModifiedDateOption();
		Date f = sc.getModifiedDateFrom();
		Date t = sc.getModifiedDateTo();
		// A date option overrides any explicit from and to dates. The end becomes now, and the
		// start is now moved back by one day, week, month or year.
		if (dateOption != null) {
			GregorianCalendar cal = new GregorianCalendar();
			// The end is read before cal is shifted, so t stays at the current moment.
			t = cal.getTime();
			switch (dateOption) {
			case PASTDAY:
				cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
				break;
			case PASTWEEK:
				cal.add(Calendar.WEEK_OF_YEAR, -1);
				break;
			case PASTMONTH:
				cal.add(Calendar.MONTH, -1);
				break;
			case PASTYEAR:
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
				break;
			// Other options leave cal at now, so f and t come from the same instant.
			default:
				break;
			}
			f = cal.getTime();
		}
		return buildDateQuery(f, t, "updateddate");
	}

	/**
	 * Picks the range shape from which bounds are present. No bounds gives null, only an end uses
	 * buildBeforeQuery, only a start uses buildAfterQuery, and both give an inclusive range.
	 */
	private QueryExpression buildDateQuery(final Date startDate, final Date endDate, final String columnName) {
		if (startDate == null && endDate == null) {
			return null;
		} else if (startDate == null) {
			return buildBeforeQuery(endDate, columnName);
		} else if (endDate == null) {
			return buildAfterQuery(startDate, columnName);
		} else {
			List<Date> dateList = new ArrayList<Date>();
			dateList.add(startDate);
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(endDate);
			dateList.add(cal.getTime());
			return new QueryExpressionImpl(columnName, Operation.RANGE_INCLUSIVE, dateList);
		}
	}

	/**
	 * Lower bound for ranges that have only an end date, built from the current moment with its
	 * year set to 1970.
	 */
	private Date getDefaultStartDate() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.YEAR, 1970);
		cal.set(Calendar.HOUR, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		return cal.getTime();
	}

	/**
	 * Upper bound for ranges that have only a start date: the current moment with its year set to
	 * 2100.
	 */
	private Date getDefaultEndDate() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.YEAR, 2100);
		return cal.getTime();
	}

	private QueryExpression buildAfterQuery(final Date date, final String columnName) {
		if (date == null) {
			return null;
		} else {
			List<Date> dateList = new ArrayList<Date>();
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(date);
			dateList.add(cal.getTime());
			dateList.add(getDefaultEndDate());
			// Uses RANGE, not RANGE_INCLUSIVE, running from the given date to getDefaultEndDate.
			return new QueryExpressionImpl(columnName, Operation.RANGE, dateList);
		}
	}

	private QueryExpression buildBeforeQuery(final Date date, final String columnName) {
		if (date == null) {
			return null;
		} else {
			List<Date> dateList = new ArrayList<Date>();
			dateList.add(getDefaultStartDate());
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(date);
			// The upper bound is pulled back one second, so an end of 10:00:00 becomes 09:59:59.
			cal.add(Calendar.SECOND, -1);
			dateList.add(cal.getTime());
			return new QueryExpressionImpl(columnName, Operation.RANGE, dateList);
		}
	}

	private QueryExpression buildLocaleQuery(final SearchCriteria sc) {
		String locale = sc.getLocale();
		QueryExpression expr = null;
		// A blank locale, or the literal "all", means no locale restriction.
		if (StringUtils.isNotBlank(locale) && !StringUtils.equals(locale, "all")) {
			expr = new QueryExpressionImpl("locale", Operation.EQUALS, locale);
		}
		return expr;
	}

	private QueryExpression buildAssetTypeAttributesQuery(final SearchCriteria sc) throws ServiceException {
		String assetType = sc.getType();
		String assetSubType = sc.getSubType();
		QueryExpression expr = null;
		// AssetType/Subtype
		if (StringUtils.isNotBlank(assetType) && StringUtils.equals(assetType, "Any")) {
			expr = null;
		} else if (StringUtils.isNotBlank(assetType) && !StringUtils.equals(assetType, "all")) {
			expr = new QueryExpressionImpl("AssetType", Operation.EQUALS, assetType);
			// A subtype clause is added only when a concrete type was given; "all" or a blank
			// subtype means any subtype.
			if (StringUtils.isNotBlank(assetSubType) && !StringUtils.equals(assetSubType, "all")) {
				expr = expr.and(new QueryExpressionImpl("subtype", Operation.EQUALS, assetSubType));
			}
		} else {
			// With no specific type, results are limited to the types offered by the site's SEARCH
			// start-menu items after GenericUtil filtering. One type-and-subtype clause is ORed in
			// per item, and items with a blank type are skipped.
			List<StartMenuBean.Type> smtFilterList = Arrays.asList(new StartMenuBean.Type[] { StartMenuBean.Type.SEARCH });
			List<StartMenuBean> startMenus = getService().getManager().getSiteService().getStartMenus(smtFilterList, sc.getSiteId());
			startMenus = GenericUtil.filterStartMenuItems(startMenus, getService().getICS(), true);
			if (startMenus != null) {
				for (StartMenuBean startMenu : startMenus) {
					String type = startMenu.getAssetType().getType();
					String subType = startMenu.getAssetType().getSubType();
					if (StringUtils.isNotBlank(type)) {
						QueryExpression typeQuery = new QueryExpressionImpl("AssetType", Operation.EQUALS, type);
						if (StringUtils.isNotBlank(subType)) {
							typeQuery = typeQuery.and(new QueryExpressionImpl("subtype", Operation.EQUALS, subType));
						}
						expr = (expr == null) ? typeQuery : expr.or(typeQuery);
					}
				}
			}
		}
		// Attribute clauses are built regardless of which type branch ran above, so they still
		// apply when the type is "Any".
		List<QueryExpression> attributesQuery = buildAttributesQuery(sc);
		// AND the attribute queries together, then AND the result with the asset type query.
		QueryExpression finalAttributesQuery = null;
		for (QueryExpression query : attributesQuery) {
			finalAttributesQuery = finalAttributesQuery == null ? query : finalAttributesQuery.and(query);
		}
		expr = buildAndQuery(expr, finalAttributesQuery);
		return expr;
	}

	private List<QueryExpression> buildAttributesQuery(SearchCriteria searchCriteria) throws ServiceException {
		// When this ICS property is "true" in any case, non-date attribute values match with
		// CONTAINS instead of EQUALS.
		final String containAttributeNamesStr = service.getICS().GetProperty("sites-use-contains-in-search");
		final boolean useContainQuery = "true".equalsIgnoreCase(containAttributeNamesStr);
		final List<SearchCriteria.AttributeValue> attributeValues = searchCriteria.getAttributeValues();
		// An empty subtype is passed to the definition lookup as null.
		final String subType = "".equalsIgnoreCase(searchCriteria.getSubType()) ? null : searchCriteria.getSubType();
		final List<QueryExpression> queries = new ArrayList<QueryExpression>();
		if (searchCriteria.getName() != null && !"".equalsIgnoreCase(searchCriteria.getName())) {
			queries.add(new QueryExpressionImpl("name", Operation.EQUALS, searchCriteria.getName()));
		}
		if (searchCriteria.getDescription() != null && !"".equalsIgnoreCase(searchCriteria.getDescription())) {
			queries.add(new QueryExpressionImpl("description", Operation.EQUALS, searchCriteria.getDescription()));
		}
		if (searchCriteria.getId() != null && !"".equalsIgnoreCase(searchCriteria.getId())) {
			queries.add(new QueryExpressionImpl("id", Operation.EQUALS, searchCriteria.getId()));
		}
		if (searchCriteria.getTags() != null && !"".equalsIgnoreCase(searchCriteria.getTags())) {
			// Tags are comma separated, and each trimmed tag adds its own CONTAINS clause. The
			// caller ANDs these clauses, so every tag must be present.
			for (final String tag : StringUtils.split(searchCriteria.getTags(), ",")) {
				queries.add(new QueryExpressionImpl("tags", Operation.CONTAINS, tag.trim()));
			}
		}
		// Custom attribute values are matched only when a type is set, because the definition
		// lookup needs it.
		if (searchCriteria.getType() != null && !"".equalsIgnoreCase(searchCriteria.getType())) {
			for (SearchCriteria.AttributeValue attributeValue : attributeValues) {
				final String value = attributeValue.getAttributeValue();
				final String attributeName = attributeValue.getAttributeName();
				if (StringUtils.isNotBlank(value)) {
					final List<AttributeDef> attributeDefList = service.getManager().getAssetService()
							.getDefinition(searchCriteria.getType(), subType).getAttributeDefs();
					for (int i = 0; i < attributeDefList.size(); i++) {
						final AttributeDef attributeDef = attributeDefList.get(i);
						// Attribute names are compared with the definitions ignoring case, but the
						// clause uses the name as supplied.
						if (attributeDef.getName().equalsIgnoreCase(attributeName)) {
							if (AttributeTypeEnum.DATE.equals(attributeDef.getType())) {
								List<Date> dateList = new ArrayList<Date>();
								// A date attribute value is read as epoch milliseconds, and a
								// non-numeric value becomes 0. The inclusive range runs from that
								// moment to 24 hours of the day later, so a value of 1000 spans
								// about 1000 to 86401000 ms.
								Date beginDt = new Date(NumberUtils.toLong(value));
								dateList.add(beginDt);
								Calendar cal = new GregorianCalendar();
								cal.setTime(beginDt);
								cal.add(Calendar.HOUR_OF_DAY, 24);
								dateList.add(cal.getTime());
								queries.add(new QueryExpressionImpl(attributeName, Operation.RANGE_INCLUSIVE, dateList));
							} else {
								if (useContainQuery) {
									queries.add(new QueryExpressionImpl(attributeName, Operation.CONTAINS, value));
								} else {
									queries.add(new QueryExpressionImpl(attributeName, Operation.EQUALS, value));
								}
							}
						}
					}
				}
			}
		}
		return queries;
	}

	private QueryExpression buildAuthorQuery(final SearchCriteria sc) {
		String author = sc.getAuthor();
		QueryExpression expr = null;
		// A blank author, or one beginning with an asterisk, adds no clause. Otherwise the creator
		// must equal the author exactly.
		if (StringUtils.isNotBlank(author) && !author.startsWith("*")) {
			expr = new QueryExpressionImpl("createdby", Operation.EQUALS, author);
		}
		return expr;
	}

}
