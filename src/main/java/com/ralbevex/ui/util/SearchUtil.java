/*
 * Turns search configuration and HTTP request values into JSON query strings and SearchCriteria
 * objects, and turns search result rows into UI beans. Settings come from a ConfigurationDynaBean:
 * "fields/field" entries give display columns and date patterns, "assettypes/assettype" entries
 * give thumbnail asset types, and "sortfields/sortfield" entries give the sort choices. buildData
 * and getSortInfo both go through getColumnList, so its filtering (siteplan only for Page, locale
 * only with dimensions) shapes both the columns shown and the sort index. The query builders copy
 * request values into a SearchRequestBean and serialize it with Jackson; buildSearchQuery first
 * gets a list of rejected parameter names from ValidateSearchParams and skips those fields. The
 * two criteria builders share initSearchCriteria, which turns "_quote_" markers back into
 * apostrophes and shifts dates with convertToUserDate.
 */
package com.ralbevex.ui.util;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.beans.search.SearchRequestBean;
import com.ralbevex.services.constants.ServiceConstants;
import com.ralbevex.services.ui.beans.UISearchResultAssetType;
import com.ralbevex.services.ui.beans.UISearchResultBean;
import com.ralbevex.services.ui.beans.UISearchResultField;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.HierarchicalConfiguration;
import org.apache.commons.configuration2.beanutils.ConfigurationDynaBean;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class used for Search
 */
public class SearchUtil {

	/**
	 * Labels matched case-insensitively against the "modified" request parameter in
	 * initSearchCriteria; each one selects a SearchCriteria.DateOption, and CUSTOM_RANGE switches
	 * to explicit from/to bounds.
	 */
	public static final String PAST_YEAR = "Past Year";
	public static final String PAST_MONTH = "Past Month";
	public static final String PAST_WEEK = "Past Week";
	public static final String PAST_24_HOURS = "Past 24 Hours";
	public static final String CUSTOM_RANGE = "Custom Range";
	public static final String ANY = "Any";
	public static final String OTHER = "Other";
	public static final String ALL = "All";
	public static final String SEARCH = "Search";
	public static final String SEPARATOR = "Separator";
	public static final String BLANK = "Blank";
	/**
	 * Values of the "keyword" parameter that initSearchCriteria maps to Operation.ANY and
	 * Operation.ALL; any other value leaves the operation unset.
	 */
	public static final String ANY_OF_THESE_WORDS = "Any of these words";
	public static final String ALL_OF_THESE_WORDS = "All of these words";
	/**
	 * Marker that replaceSingleQuote turns back into an apostrophe; it goes to String.replaceAll
	 * as a regex, which matches it literally because it has no metacharacters.
	 */
	private static final String SINGLE_QUOTE = "_quote_";
	
	/**
	 * Style names accepted by formatDate, compared ignoring case; any other format string is used
	 * as a SimpleDateFormat pattern.
	 */
	public static final String SHORT = "SHORT";
	public static final String LONG = "LONG";
	public static final String MEDIUM = "MEDIUM";
	public static final String FULL = "FULL";


	public static final Collection<String> RESTRICTED_ATTRIBUTES_FOR_SEARCH = Collections
			.unmodifiableCollection(Arrays.asList("SegRating", "path",
					"fwtags", "name", "id", "description", "createdby",
					"updateddate", "urlexternaldoc", "externaldoctype",
					"urlexternaldocxml", "fw_uid", "Publist", "Dimension",
					"Dimension-parent", "renderid"));

	public static final String UI_DATE = "MM/dd/yyyy HH:mm:ss";

	private static Log logger = LogFactory.getLog("oracle.wcsites.services");

	/**
	 * Builds a map from fieldname to a date pattern, one entry per "fields/field" entry.
	 * "dateformat" wins and "javadateformat" is read only when dateformat is empty. Entries with
	 * no fieldname, or with both patterns empty, are left out. Expects a non-null config.
	 */
	private static Map<String, String> getDateFormatMap(
			ConfigurationDynaBean config) {
		Map<String, String> dateFormatMap = new HashMap<String, String>();
		Configuration conf = config.getConfiguration();
		if (conf != null) {
			HierarchicalConfiguration columns = (HierarchicalConfiguration) conf
					.subset("fields");
			if (columns != null) {
				List<HierarchicalConfiguration> items = columns
						.configurationsAt("field");
				for (HierarchicalConfiguration column : items) {
					String field = column.getString("fieldname");
					String dateFormat = column.getString("dateformat");
					if (StringUtils.isNotEmpty(field)
							&& StringUtils.isNotEmpty(dateFormat)) {
						// HashMap.put replaces, so when a fieldname appears twice the later
						// entry's pattern wins.
						dateFormatMap.put(field, dateFormat);
					}
					// This should be java.text.SimpleDateFormat (JAVA supported
					// date formats)
					// Javascript date formats will be totally different and
					// will not work.
					if (StringUtils.isEmpty(dateFormat)) {
						// Fallback example: a field "updateddate" with no dateformat and a
						// javadateformat of "MM/dd/yyyy" maps to "MM/dd/yyyy".
						dateFormat = column.getString("javadateformat");
						if (StringUtils.isNotEmpty(field)
								&& StringUtils.isNotEmpty(dateFormat)) {
							dateFormatMap.put(field, dateFormat);
						}
					}
				}
			}
		}
		return dateFormatMap;
	}

	/**
	 * Wraps each "assettypes/assettype" entry in a UISearchResultAssetType and keeps only those
	 * with a non-blank type. Returns null when config or its configuration is null, so buildData
	 * then gets the same null type info that list view passes.
	 */
	private static List<UISearchResultAssetType> getAssettypesforThumbnailView(
			ConfigurationDynaBean config) {
		List<UISearchResultAssetType> assetTypes = null;
		if (config != null) {
			Configuration conf = config.getConfiguration();
			if (conf != null) {
				HierarchicalConfiguration assetTypesConf = (HierarchicalConfiguration) conf
						.subset("assettypes");
				if (assetTypesConf != null) {
					List<HierarchicalConfiguration> items = assetTypesConf
							.configurationsAt("assettype");

					assetTypes = GenericUtil.transformTargetList(items,
							new GenericUtil.Transformer<HierarchicalConfiguration, UISearchResultAssetType>() {
								@Override
								public UISearchResultAssetType transform(
										HierarchicalConfiguration item) {
									return new UISearchResultAssetType(item);
								}
							}, new GenericUtil.Predicate<UISearchResultAssetType>() {

						@Override
						public boolean evaluate(UISearchResultAssetType uiColumn) {
							return StringUtils.isNotBlank(uiColumn.getType());
						}
					});
				}
			}
		}
		return assetTypes;

	}

	/**
	 * builds the list of search result data
	 * 
	 * @param ics
	 * @param res
	 * @param config
	 * @param typeInfo
	 * @param dimensionEnabled
	 * @return the result beans, or null if there are no columns or rows
	 */
	public static List<UISearchResultBean> buildData(final ICS ics,
			List<ResultRow> res, final ConfigurationDynaBean config,
			final List<UISearchResultAssetType> typeInfo,
			final boolean dimensionEnabled) {
		// Stays null when there are no columns or no rows, so callers get null rather than an
		// empty list.
		List<UISearchResultBean> results = null;
		// getColumnList reads the "assetType" variable from ics, so the columns depend on the
		// current request as well as on config.
		final List<UISearchResultField> columns = getColumnList(ics, config,
				dimensionEnabled);
		// Computed once and shared by every row bean built below.
		final Map<String, String> dateFormatMap = getDateFormatMap(config);

		if (CollectionUtils.isNotEmpty(columns)
				&& CollectionUtils.isNotEmpty(res)) {
			results = GenericUtil.transformList(res,
					new GenericUtil.Transformer<ResultRow, UISearchResultBean>() {
						@Override
						public UISearchResultBean transform(ResultRow row) {
							// The "name" field is read only to label the relevance value in the
							// trace message.
							IndexData indexData = row.getIndexData("name");
							logger.trace("Relevance for :" + indexData.getData()
									+ " is :" + row.getRelevance());
							return new UISearchResultBean(ics, row, columns,
									typeInfo, dateFormatMap);
						}
					});

		}
		return results;
	}

	/**
	 * Converts one row using columns the caller supplies, with no thumbnail types; date columns
	 * take the SHORT format. Returns null when columns is empty or the row is null.
	 */
	public static UISearchResultBean buildBookmarkData(final ICS ics,
			ResultRow res, final List<UISearchResultField> columns) {
		UISearchResultBean result = null;
		if (CollectionUtils.isNotEmpty(columns) && res != null) {
			result = GenericUtil.transform(res,
					new GenericUtil.Transformer<ResultRow, UISearchResultBean>() {
						@Override
						public UISearchResultBean transform(ResultRow row) {
							return new UISearchResultBean(ics, row, columns,
									null, new HashMap<String, String>());
						}
					});

		}
		return result;
	}

	/**
	 * Returns the column list -Used to display columns and sorting
	 * 
	 * @param ics
	 * @param bn
	 * @param dimensionEnabled
	 */
	public static List<UISearchResultField> getColumnList(final ICS ics,
			ConfigurationDynaBean bn, final boolean dimensionEnabled) {
		// Stays null when bn, its configuration or the "fields" subset is missing.
		List<UISearchResultField> columnsToDisplay = null;
		// Read before the bn check, so ics must be non-null even when bn is null.
		final String assetType = ics.GetVar("assetType");
		if (bn != null) {
			Configuration conf = bn.getConfiguration();
			if (conf != null) {
				HierarchicalConfiguration fields = (HierarchicalConfiguration) conf
						.subset("fields");
				if (fields != null) {
					List<HierarchicalConfiguration> items = fields
							.configurationsAt("field");

					columnsToDisplay = GenericUtil.transformTargetList(items,
							new GenericUtil.Transformer<HierarchicalConfiguration, UISearchResultField>() {
								@Override
								public UISearchResultField transform(
										HierarchicalConfiguration field) {
									return new UISearchResultField(field);
								}
							}, new GenericUtil.Predicate<UISearchResultField>() {

						// Keeps a "siteplan" column only when assetType is exactly "Page"
						// (case-sensitive, so "page" drops it), and drops "locale" when dimensions
						// are off. Field names are compared ignoring case, and every other column
						// is kept.
						@Override
						public boolean evaluate(UISearchResultField uiColumn) {
							// remove site plan if the asset type is not page
							if (StringUtils.equalsIgnoreCase("siteplan",
									uiColumn.getFieldname())) {
								if ("Page".equals(assetType)) {
									return true;
								} else {
									return false;
								}
							}
							if (StringUtils.equalsIgnoreCase("locale",
									uiColumn.getFieldname())
									&& !dimensionEnabled) {
								return false;
							}
							return true;
						}
					});

				}
			}
		}
		return columnsToDisplay;
	}

	/**
	 * builds the list of search result data for list view
	 * 
	 * @param ics
	 * @param res
	 * @param config
	 * @param dimensionEnabled
	 */
	public static List<UISearchResultBean> buildListData(ICS ics,
			List<ResultRow> res, final ConfigurationDynaBean config,
			boolean dimensionEnabled) {
		// List view passes null type info, so no thumbnail asset types reach the beans.
		return buildData(ics, res, config, null, dimensionEnabled);
	}

	/**
	 * builds data for thumbnail view
	 * 
	 * @param ics
	 * @param res
	 * @param config
	 * @param dimensionEnabled
	 */
	public static List<UISearchResultBean> buildThumbnailData(ICS ics,
			List<ResultRow> res, final ConfigurationDynaBean config,
			boolean dimensionEnabled) {
		// Thumbnail view is the same as list view plus the configured asset types.
		return buildData(ics, res, config,
				getAssettypesforThumbnailView(config), dimensionEnabled);
	}

	/**
	 * Overload with no explicit view: the "searchView" request parameter decides the view.
	 */
	public static String buildBrowseQuery(HttpServletRequest request,
			ConfigurationDynaBean bn) {
		return buildBrowseQuery(request, bn, null);
	}

	public static String buildReportQuery(HttpServletRequest request,
			ConfigurationDynaBean bn) {
		return buildReportQuery(request, bn, null);
	}
	
	/**
	 * Returns "" when bn is null and null when its configuration is null; otherwise returns the
	 * JSON of a SearchRequestBean with report and chart fields.
	 */
	public static String buildReportQuery(HttpServletRequest request, ConfigurationDynaBean bn,
			String view) {
		if (bn == null)
			return "";
		String json = null;
		Configuration conf = bn.getConfiguration();
		if (conf != null) {
			SearchRequestBean searchRequest = new SearchRequestBean();
			searchRequest.setDefaultSortColumn(StringUtils.defaultString(conf.getString("defaultsortfield")));
			searchRequest.setDefaultSortOrder(StringUtils.defaultString(conf.getString("defaultsortorder")));
			// Falls back to "1000" when numberofitems is missing or empty.
			searchRequest.setRows(StringUtils.defaultIfEmpty(conf.getString("numberofitems"), "1000"));
			searchRequest.setConfigName(Objects.toString(request.getAttribute("configElementName"), ""));
			searchRequest.setSort(StringUtils.defaultString(request.getParameter("sort")));
			searchRequest.setChartName(StringUtils.defaultString(request.getParameter("chartName")));
			// An explicit non-empty view wins; otherwise the "searchView" parameter is used, or ""
			// when it is absent.
			if (view != null && StringUtils.isNotEmpty(view))
				searchRequest.setSearchView(StringUtils.defaultString(view));
			else
				searchRequest.setSearchView(StringUtils.defaultString(request.getParameter("searchView")));
			// Set only for a non-blank parameter; otherwise the bean keeps its own value.
			if ((request.getParameter("assetTypeParam") != null)
					&& StringUtils.isNotBlank(request.getParameter("assetTypeParam")))
				searchRequest.setAssetTypeParam(
						StringUtils.defaultString(request.getParameter("assetTypeParam")));
			// Passed through as is and may be null, unlike the other fields, which go through
			// defaultString.
			final String chartParams = request.getParameter("chartParams");
			searchRequest.setChartParam(chartParams);
			try {
				// Serialization failures are rethrown unchecked as IllegalArgumentException.
				json = (new ObjectMapper()).writeValueAsString(searchRequest);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
			logger.debug("[SearchUtil - buildReportQuery()] report query:" + json);
		}
		return json;
	}

	/**
	 * Builds the same bean as buildReportQuery but fills the browse flag, the encoded browseUrl
	 * and the tree instead of the chart fields. Returns "" for a null bn and null for a missing
	 * configuration.
	 */
	public static String buildBrowseQuery(HttpServletRequest request,
			ConfigurationDynaBean bn, String view) {
		if (bn == null)
			return "";
		String json = null;
		Configuration conf = bn.getConfiguration();
		if (conf != null) {
			SearchRequestBean searchRequest = new SearchRequestBean();
			searchRequest.setDefaultSortColumn(StringUtils.defaultString(conf
					.getString("defaultsortfield")));
			searchRequest.setDefaultSortOrder(StringUtils.defaultString(conf
					.getString("defaultsortorder")));
			searchRequest.setRows(StringUtils.defaultIfEmpty(
					conf.getString("numberofitems"), "1000"));
			searchRequest.setConfigName(Objects.toString(request.getAttribute("configElementName"), ""));
			searchRequest.setSort(StringUtils.defaultString(request
					.getParameter("sort")));
			// BooleanUtils.toBoolean accepts "true", "on", "yes" and similar words ignoring case;
			// anything else, including an absent parameter, gives false.
			searchRequest.setBrowse(BooleanUtils.toBoolean(StringUtils
					.defaultString(request.getParameter("browse"))));
			// The one-argument URLEncoder.encode uses the platform default charset; for example "a
			// b/c" becomes "a+b%2Fc".
			searchRequest.setBrowseUrl(URLEncoder.encode(StringUtils
					.defaultString(request.getParameter("browseUrl"))));
			searchRequest.setTree(StringUtils.defaultString(request
					.getParameter("tree")));
			
			if(view!=null && StringUtils.isNotEmpty(view)){
				searchRequest.setSearchView(StringUtils.defaultString(view));
			}else{ 
				searchRequest.setSearchView(StringUtils.defaultString(request.getParameter("searchView")));
			}	

			if ((request.getParameter("assetTypeParam") != null) && StringUtils.isNotBlank(request.getParameter("assetTypeParam")))
				searchRequest.setAssetTypeParam(StringUtils.defaultString(request.getParameter("assetTypeParam")));  // Store the type from the Search Bean and update it for Browse
			
			try {
				json = (new ObjectMapper()).writeValueAsString(searchRequest);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
			logger.debug("[SearchUtil - buildBrowseQuery()] brows query:" + json);
		}

		return json;
	}

	public static String buildSearchQuery(ICS ics,
			HttpServletRequest request,
			ConfigurationDynaBean bn) {
		return buildSearchQuery(ics, request, bn, null);
	}
	
	/**
	 * Returns "" for a null bn and null for a missing configuration. Every field whose parameter
	 * name is in the validator's list stays unset. The keyword, locale, author, name, dates and
	 * attributes are filled only when searchType is "advanced".
	 */
	public static String buildSearchQuery(ICS ics,
			HttpServletRequest request,
			ConfigurationDynaBean bn, String view) {
		if (bn == null)
			return "";
		String json = null;
		Configuration conf = bn.getConfiguration();
		List invalid = new ArrayList<>();
		// The returned list replaces the empty one and is used below as the set of rejected
		// parameter names.
		invalid = ValidateSearchParams.validateInput(ics, request, invalid);
	
		if (conf != null) {
			SearchRequestBean searchRequest = new SearchRequestBean();
			searchRequest.setDefaultSortColumn(StringUtils.defaultString(conf
					.getString("defaultsortfield")));
			searchRequest.setDefaultSortOrder(StringUtils.defaultString(conf
					.getString("defaultsortorder")));
			searchRequest.setRows(StringUtils.defaultIfEmpty(
					conf.getString("numberofitems"), "1000"));
			// A non-blank "rows" parameter overrides the configured count; for example config 50
			// and rows=20 give "20".
			if (StringUtils.isNotBlank(request.getParameter("rows")))
					searchRequest.setRows(request.getParameter("rows"));
			searchRequest.setSearchText(StringUtils.defaultString(request
					.getParameter("searchText")));
			// "Any" (ignoring case) means no filter, so both asset type fields stay unset. An
			// absent parameter is not "Any", so both are set to "".
			if (!StringUtils.equalsIgnoreCase(
					request.getParameter("assetType"), "Any") && !invalid.contains("assetType")) {
				searchRequest.setAssetType(StringUtils.defaultString(request
						.getParameter("assetType")));
				searchRequest.setAssetTypeParam(StringUtils.defaultString(request.getParameter("assetType")));  // Retain the current User selected Asset Type from search criteria
			}
			// The subtype is skipped when it or "assetType" was rejected.
			if (!StringUtils.equalsIgnoreCase(
					request.getParameter("assetSubType"), "Any") && !invalid.contains("assetType")
					&& !invalid.contains("assetSubType"))
				searchRequest.setAssetSubType(StringUtils.defaultString(request
						.getParameter("assetSubType")));
			if(!invalid.contains("configElementName"))
			{searchRequest.setConfigName(Objects.toString(request.getAttribute("configElementName"), ""));
			}
			
			if(!invalid.contains("searchView"))
			{
			if(view!=null && StringUtils.isNotEmpty(view)){
				searchRequest.setSearchView(StringUtils.defaultString(view));
			}else{
				// Unlike the browse and report builders, this reads searchView from a request
				// attribute, not a request parameter.
				searchRequest.setSearchView(StringUtils.defaultString((String)request.getAttribute("searchView")));
			}
			}
			
			if(!invalid.contains("sort"))
			{
			searchRequest.setSort(StringUtils.defaultString(request
					.getParameter("sort")));
			}

			// Stays "" when searchType was rejected, and then the whole type-specific block below
			// is skipped.
			String searchType="";
			if(!invalid.contains("searchType"))
			{
			searchType = StringUtils.defaultString(request
					.getParameter("searchType"));
			}
			if (StringUtils.isNotBlank(searchType)) {
				searchRequest.setSearchType(searchType);

				// For saved-search runs the id is copied unless it is "Any".
				if (StringUtils.equalsIgnoreCase(searchType, "runSaveSearch")) {
					if (!StringUtils.equalsIgnoreCase(
							request.getParameter("saveSearchId"), "Any"))
						searchRequest
								.setSaveSearchId(StringUtils
										.defaultString(request
												.getParameter("saveSearchId")));
				}
				if (StringUtils.equalsIgnoreCase(searchType, "advanced")) {
					if(!invalid.contains("keyword"))
					{
					searchRequest.setKeyword(StringUtils.defaultString(request
							.getParameter("keyword")));
					}
					if (!StringUtils.equalsIgnoreCase(
							request.getParameter("locale"), "Any")&& !invalid.contains("locale"))
						{searchRequest.setLocale(StringUtils
								.defaultString(request.getParameter("locale")));
					}
					if (!StringUtils.equalsIgnoreCase(
							request.getParameter("author"), "Any")&& !invalid.contains("author"))
						{searchRequest.setAuthor(StringUtils
								.defaultString(request.getParameter("author")));
					}
					if(!invalid.contains("assetName"))
					{
					searchRequest.setAssetName(StringUtils
							.defaultString(request.getParameter("assetName")));
					}
					if(!invalid.contains("assetId"))
					{
					searchRequest.setAssetId(StringUtils
							.defaultString(request.getParameter("assetId")));
					}
					if(!invalid.contains("description"))
					{
					searchRequest.setDescription(StringUtils
							.defaultString(request.getParameter("description")));
					}
					if(!invalid.contains("tags"))
					{
					searchRequest.setTags(StringUtils
							.defaultString(request.getParameter("tags")));
					}
					if(!invalid.contains("startMenuId"))
					{
					searchRequest
							.setStartMenuId(StringUtils
									.defaultString(request
											.getParameter("startMenuId")));
					}
					// The from/to bounds are copied only for "Custom Range" and only when neither
					// bound was rejected; other values such as "Past Week" are sent as the label
					// alone.
					if (!StringUtils.equalsIgnoreCase(
							request.getParameter("modified"), "Any")&& !invalid.contains("modified")){
							
							
						String modified = StringUtils.defaultString(request.getParameter("modified"));
						searchRequest.setModified(modified);
						if (StringUtils.equalsIgnoreCase(modified,"Custom Range")&& !invalid.contains("modifiedFrom")&& !invalid.contains("modifiedTo")){
							searchRequest.setModifiedFrom(StringUtils.defaultString(request.getParameter("modifiedFrom")));
							searchRequest.setModifiedTo(StringUtils.defaultString(request.getParameter("modifiedTo")));					
						}
					}
					
					// Expected to be a JSON array of AttributeValue objects; malformed JSON
					// becomes an IllegalArgumentException.
					String attributesData = request.getParameter("attributes");

					List<String> attList = new ArrayList<String>();
					if (StringUtils.isNotBlank(attributesData)) {
						List<SearchCriteria.AttributeValue> attributesList = null;
						try {
							attributesList = (new ObjectMapper()).readValue(
									attributesData,
									new TypeReference<List<SearchCriteria.AttributeValue>>() {
									});
						} catch (Exception e) {
							throw new IllegalArgumentException(e);
						}

						// Each attribute becomes "name=value". Pairs with a blank name or value
						// give null, which the predicate drops, and emptyIfNull covers a null
						// result list.
						attList.addAll(GenericUtil.emptyIfNull(GenericUtil.transformTargetList(
								attributesList,
								new GenericUtil.Transformer<SearchCriteria.AttributeValue, String>() {

									@Override
									public String transform(SearchCriteria.AttributeValue item) {
										String attributeName = item
												.getAttributeName();
										String attributeValue = item
												.getAttributeValue();
										// defaultString makes attributeType non-null, so only the
										// case-insensitive "date" comparison decides.
										final String attributeType = StringUtils.defaultString(item.getAttributeType());
										if (StringUtils.isNotBlank(attributeName)
												&& StringUtils
														.isNotBlank(attributeValue)) {
											// Shift date values to the user's time zone.
											if ((attributeType!=null) && attributeType.equalsIgnoreCase("date")){
												// Date values are epoch milliseconds, and
												// NumberUtils.toLong turns non-numeric text into 0.
												// When the conversion returns null the value becomes
												// "", so the entry reads "name=", which is not blank
												// and is kept.
												Date dt = new Date(NumberUtils.toLong(attributeValue));
												Date gmtDt = convertToUserDate(ics, dt);
												attributeValue = gmtDt==null?"":Long.toString(gmtDt.getTime());
											}
											return attributeName + "="
													+ attributeValue;

										}
										return null;
									}
								}, new GenericUtil.Predicate<String>() {

									@Override
									public boolean evaluate(String attribute) {
										return StringUtils
												.isNotBlank(attribute);
									}
								})));

					}
					// Set on every advanced search, as an empty array when no attributes were
					// sent.
					searchRequest.setAttributes(attList.toArray());
				}
			}
			try {
				json = (new ObjectMapper()).writeValueAsString(searchRequest);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalArgumentException(e);
			}
		}
		return json;
	}
	
	
	/**
	 * Formats the instant as wall-clock text in the session's "time.zone" and parses that text
	 * back in the JVM default zone, so the Date's local fields show the user's clock. Example:
	 * 12:00 UTC with user zone Asia/Tokyo on a UTC JVM gives the text "21:00", read back as 21:00
	 * UTC. Milliseconds are lost, unknown zone ids fall back to GMT, and failures are logged and
	 * return null.
	 */
	private static Date convertToUserDate(ICS ics, Date dt) {
		Date userDt = null;
		if (dt != null) {
			try {
				
				SimpleDateFormat dateFormatUser = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				TimeZone userTimeZone = TimeZone.getTimeZone(ics
						.GetSSVar("time.zone"));
				dateFormatUser.setTimeZone(userTimeZone);

				SimpleDateFormat dateFormatLocal = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String userStr = dateFormatUser.format(dt);
				userDt = dateFormatLocal.parse(userStr);				

			} catch (Exception e) {
				logger.debug("SearchUtil: buildSearchQuery(), Error while converting to USR date :"+ e.getMessage());
			}
		}
		return userDt;
	}

	/**
	 * Fills the fields shared by both criteria builders. Name, id, description, tags and phrase
	 * get "_quote_" turned back into apostrophes, and an "Any" value leaves a filter unset.
	 */
	private static SearchCriteria initSearchCriteria(ICS ics,
			HttpServletRequest request, long siteId) {

		SearchCriteria searchCriteria = new SearchCriteria();

		searchCriteria.setSiteId(siteId);

		// Asset Information
		searchCriteria.setName(replaceSingleQuote(StringUtils
				.defaultString(request.getParameter("assetName"))));
		searchCriteria.setId(replaceSingleQuote(StringUtils.defaultString(request
				.getParameter("assetId"))));
		searchCriteria.setDescription(replaceSingleQuote(StringUtils
				.defaultString(request.getParameter("description"))));
		searchCriteria.setTags(replaceSingleQuote(StringUtils.defaultString(request
				.getParameter("tags"))));
		searchCriteria.setPhrase(replaceSingleQuote(StringUtils
				.defaultString(request.getParameter("searchText"))));

		// Search Keyword
		if (!StringUtils.equalsIgnoreCase(request.getParameter("assetType"),
				"Any"))
			searchCriteria.setType(StringUtils.defaultString(request
					.getParameter("assetType")));
		if (!StringUtils.equalsIgnoreCase(request.getParameter("assetSubType"),
				"Any"))
			searchCriteria.setSubType(StringUtils.defaultString(request
					.getParameter("assetSubType")));
		// A keyword value matching neither label leaves the operation at the bean's default.
		if (StringUtils.equalsIgnoreCase(request.getParameter("keyword"),
				SearchUtil.ALL_OF_THESE_WORDS)) {
			searchCriteria.setOperation(SearchCriteria.Operation.ALL);
		} else if (StringUtils.equalsIgnoreCase(request.getParameter("keyword"),
				SearchUtil.ANY_OF_THESE_WORDS)) {
			searchCriteria.setOperation(SearchCriteria.Operation.ANY);
		}

		// Locale
		if (!StringUtils.equalsIgnoreCase(request.getParameter("locale"),
				SearchUtil.ANY))
			searchCriteria.setLocale(StringUtils.defaultString(request
					.getParameter("locale")));

		// Last Modified by
		if (!StringUtils.equalsIgnoreCase(request.getParameter("author"),
				SearchUtil.ANY))
			searchCriteria.setAuthor(StringUtils.defaultString(request
					.getParameter("author")));

		// Last Modified On
		String modified = request.getParameter("modified");
		// A null "modified" is not "Any", so it enters this block but matches no option and sets
		// nothing.
		if (!StringUtils.equalsIgnoreCase(modified, SearchUtil.ANY)) {
			if (SearchUtil.PAST_24_HOURS.equalsIgnoreCase(modified))
				searchCriteria
						.setModifiedDateOption(SearchCriteria.DateOption.PASTDAY);
			else if (SearchUtil.PAST_WEEK.equalsIgnoreCase(modified))
				searchCriteria
						.setModifiedDateOption(SearchCriteria.DateOption.PASTWEEK);
			else if (SearchUtil.PAST_MONTH.equalsIgnoreCase(modified))
				searchCriteria
						.setModifiedDateOption(SearchCriteria.DateOption.PASTMONTH);
			else if (SearchUtil.PAST_YEAR.equalsIgnoreCase(modified))
				searchCriteria
						.setModifiedDateOption(SearchCriteria.DateOption.PASTYEAR);
			else if (SearchUtil.CUSTOM_RANGE.equalsIgnoreCase(modified)){
				// Shift the range bounds to the user's time zone.
				String modifiedFrom = request.getParameter("modifiedFrom");
				// A blank bound leaves that end of the range open; a non-numeric bound becomes
				// epoch 0 through NumberUtils.toLong.
				if (StringUtils.isNotBlank( modifiedFrom )) {
					try {
						Date from = new Date(NumberUtils.toLong(modifiedFrom));	
						searchCriteria.setModifiedDateFrom(convertToUserDate(ics, from));
					} catch (Exception pe) {
						throw new IllegalArgumentException(pe);
					}
				}
				String modifiedTo = request.getParameter("modifiedTo");
				if (StringUtils.isNotBlank( modifiedTo )) {
					try {
						Date to = new Date(NumberUtils.toLong(modifiedTo));	
						searchCriteria.setModifiedDateTo(convertToUserDate(ics, to));
					} catch (Exception pe) {
						throw new IllegalArgumentException(pe);
					}
				}
			}
		}

		return searchCriteria;

	}

	/**
	 * Attributes arrive as a JSON array and are appended as parsed, with no quote restoring and no
	 * date shifting, unlike buildSearchQuery. siteId must be non-null because it is unboxed to
	 * long.
	 */
	public static SearchCriteria createSearchCriteriaForSaveSearch(ICS ics, HttpServletRequest request,
			Long siteId) {
		final SearchCriteria searchCriteria = initSearchCriteria(ics, request, siteId);

		String attributesData = request.getParameter("attributes");

		if (StringUtils.isNotBlank(attributesData)) {
			List<SearchCriteria.AttributeValue> attributes = null;
			try {
				attributes = (new ObjectMapper()).readValue(attributesData,
						new TypeReference<List<SearchCriteria.AttributeValue>>() {
						});
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
			searchCriteria.getAttributeValues().addAll(
					attributes);
		}

		return searchCriteria;

	}

	

	/**
	 * Attributes arrive as repeated "name=value" parameters split at the first '='; for example
	 * "color=re_quote_d=x" gives name "color" and value "re'd=x". Entries with no '=' are ignored.
	 */
	public static SearchCriteria buildSearchCriteria(ICS ics,
			HttpServletRequest request, long siteId) {
		final SearchCriteria searchCriteria = initSearchCriteria(ics, request,
				siteId);

		String[] attributes = request.getParameterValues("attributes");

		if (attributes != null) {
			List<SearchCriteria.AttributeValue> attributeList = new ArrayList<SearchCriteria.AttributeValue>();

			for (String attribute : attributes) {
				String[] values = attribute.split("=", 2);
				if (values.length == 2) {
					SearchCriteria.AttributeValue attributeValue = new SearchCriteria.AttributeValue();
					attributeValue.setAttributeName(values[0]);
					attributeValue.setAttributeValue(replaceSingleQuote(values[1]));
					attributeList.add(attributeValue);
				}
			}
			if (attributeList.size() > 0)
				searchCriteria.getAttributeValues().addAll(
						attributeList);
		}
		return searchCriteria;
	}

	/**
	 * Returns the 1-based position of the sort column among the displayed columns, negated for
	 * descending order, or "0" when the column is not shown. Example: "-updateddate" with columns
	 * [name, updateddate] gives "-2". With no sortField, the configured defaults are used and
	 * config must be non-null.
	 */
	public static String getSortInfo(ICS ics, ConfigurationDynaBean config, boolean dimensionEnabled, String sortField) {
		boolean descending = false;
		String sortColumn = null;

		if (StringUtils.isNotEmpty(sortField)) {
			descending = sortField.startsWith("-");
			sortColumn = descending ? sortField.substring(1) : sortField;
		} else {
			// default sort information
			descending = config.containsKey("defaultsortorder")
					&& StringUtils.equalsIgnoreCase(config
							.get("defaultsortorder").toString(), "descending");
			// A missing defaultsortfield gives "", which matches no column, so the result is "0".
			sortColumn = config.containsKey("defaultsortfield") ? config.get(
					"defaultsortfield").toString() : "";
		}
		int i = 0, index = 0;
		List<UISearchResultField> columnList = getColumnList(ics, config, dimensionEnabled);
		if (CollectionUtils.isNotEmpty(columnList)) {
			for (UISearchResultField column : columnList) {
				i++;
				// Case-sensitive match; if a fieldname appears twice, the later position wins.
				if (sortColumn.compareTo(column.getFieldname()) == 0) {
					index = i;
				}
			}
		}
		return String.valueOf(descending ? -index : index);
	}

	/**
	 * Maps displayname to fieldname in configuration order. Descending fields get a "-" prefix,
	 * the same convention getSortInfo reads. A repeated display name replaces the value but keeps
	 * its first position in the LinkedHashMap.
	 */
	public static Map<String, String> getSortFields(ICS ics,
			ConfigurationDynaBean bn, boolean dimensionEnabled) {
		Map<String, String> sortFieldMap = new LinkedHashMap<String, String>();
		if (bn != null) {
			Configuration conf = bn.getConfiguration();
			if (conf != null) {
				HierarchicalConfiguration subConf = (HierarchicalConfiguration) conf
						.subset("sortfields");
				if (subConf != null) {
					List<HierarchicalConfiguration> cols = subConf
							.configurationsAt("sortfield");
					for (HierarchicalConfiguration hConfig : cols) {
						String fieldName = hConfig.getString("fieldname");
						if (StringUtils.equalsIgnoreCase(hConfig
								.getString("sortorder"), "descending")) {
							fieldName = "-" + fieldName;
						}
						String displayName = hConfig.getString("displayname");
						if (StringUtils.equalsIgnoreCase("locale", hConfig.getString("fieldname"))
								&& !dimensionEnabled) {
							continue;
						}
						sortFieldMap.put(displayName, fieldName);
					}
				}
			}
		}
		return sortFieldMap;
	}

	/**
	 * Parses dateString in the Lucene format as GMT and renders it in the session time zone with
	 * the user's locale, which defaults to en_US when null. A style name picks a DateFormat style;
	 * anything else is used as a pattern. Blank input gives "", and unparseable input is logged
	 * and returned unchanged. Only ParseException is caught, so a bad pattern or locale string
	 * throws. format must be non-null.
	 */
	public static String formatDate(ICS ics, String userLocale,
			String dateString, String format) {
		String parsedStr = "";
		if (StringUtils.isNotBlank(dateString)) {
			try {
				String strLocale = StringUtils.defaultString(userLocale, "en_US");
				Locale locale = LocaleUtils.toLocale(strLocale);
				SimpleDateFormat sformat1 = new SimpleDateFormat(ServiceConstants.LUCENE_DATETIME_FORMAT,locale);
				sformat1.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date luceneDt = sformat1.parse(dateString);
				TimeZone userTimeZone = TimeZone.getTimeZone(ics.GetSSVar("time.zone"));
				if (format.equalsIgnoreCase(SHORT)) {
					DateFormat dtFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT, locale);
					dtFormat.setTimeZone(userTimeZone);
					parsedStr = dtFormat.format(luceneDt);
				} else if (format.equalsIgnoreCase(MEDIUM)) {
					DateFormat dtFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM, locale);
					dtFormat.setTimeZone(userTimeZone);
					parsedStr = dtFormat.format(luceneDt);
				} else if (format.equalsIgnoreCase(LONG)) {
					DateFormat dtFormat = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG, locale);
					dtFormat.setTimeZone(userTimeZone);
					parsedStr = dtFormat.format(luceneDt);
				} else if (format.equalsIgnoreCase(FULL)) {
					DateFormat dtFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL, locale);
					dtFormat.setTimeZone(userTimeZone);
					parsedStr = dtFormat.format(luceneDt);
				} else {
					SimpleDateFormat sformat = new SimpleDateFormat(format, locale);
					sformat.setTimeZone(userTimeZone);
					parsedStr = sformat.format(luceneDt);
				}
			} catch (ParseException pe) {
				logger.error( "[SearchUtil - formatDate()] Parse Error while converting to date format", pe);
				parsedStr = dateString;
			}
		}
		return parsedStr;

	}
	/**
	 * Turns every "_quote_" marker into an apostrophe, so "O_quote_Brien" becomes "O'Brien". null
	 * and marker-free text are returned unchanged.
	 */
	public static String replaceSingleQuote(String text)
	{
		if(text!=null && text.indexOf(SINGLE_QUOTE)!=-1)
		{
			text=text.replaceAll(SINGLE_QUOTE,"\'");
		}
		return text;
	}
	
}
