/*
 * Helper methods for the asset API, used by the services layer. They convert loose inputs (strings
 * of the form "type:id", lists of objects, AssetIdBean values) into AssetId values. They read
 * attribute data and type descriptions, and build preview URLs from the shared key-value store.
 * They also resolve subtypes by choosing between a direct SQL lookup and the asset managers, based
 * on whether the type is flex or Page. Most methods are stateless and take the caller's ICS. The
 * one piece of shared state is the static transformer, which the single-string and list
 * conversions both use.
 */
package com.ralbevex.services.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.QueryResultWrapper;
import com.ralbevex.assetapi.site.Site;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.assetapi.site.SiteManagerImpl;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.mda.Dimension;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.AssetIdBean;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.BaseFlexDefManager;
import com.zalralix.gator.common.BaseFlexManager;
import com.zalralix.gator.page.PageDefinitionManager;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.DimensionAssetInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetUtil {

	private static final Log logger = LogFactory.getLog("oracle.wcsites.services");

	/**
	 * Accepts either an AssetId, returned as is, or a CharSequence split on ':' into exactly two
	 * parts, and yields null for anything else. For example, "Article:42" becomes
	 * AssetIdImpl("Article", 42), and "a:b:c" gives null because it has three parts.
	 * NumberUtils.isNumber also accepts decimals, so "Article:1.5" passes the check, but toLong
	 * falls back to 0 and the result has id 0.
	 */
	private static GenericUtil.Transformer<Object, AssetId> assetIdTransformer = new GenericUtil.Transformer<Object, AssetId>() {
		public AssetId transform(Object assetId) {
			AssetId id = null;
			if (assetId instanceof CharSequence) {
				String strAssetId = assetId.toString();
				if (StringUtils.isNotBlank(strAssetId)) {
					String[] assetIdArr = strAssetId.trim().split(":");
					if (assetIdArr.length == 2) {
						String aType = assetIdArr[0];
						String aId = assetIdArr[1];
						if (StringUtils.isNotBlank(aType) && NumberUtils.isNumber(aId)) {
							id = new AssetIdImpl(aType.trim(), NumberUtils.toLong(aId));
						}
					}
				}
			} else if (assetId instanceof AssetId) {
				try {
					id = (AssetId)assetId;
				} catch (Exception e) {
					id = null;
				}
			}
			return id;
		}
	};

	public static void setAttributeData(final AssetData assetData, final String attributeName,
			final boolean isMetaAttribute, final Object data) {
		// A missing attribute is silently ignored, so callers get no signal when the name or the
		// meta flag does not match the asset's definition.
		final AttributeData attribtuteData = assetData.getAttributeData(attributeName, isMetaAttribute);
		if (attribtuteData != null) {
			attribtuteData.setData(data);
		}
	}

	public static String getAssetTypeDescription(final ICS ics, final String assetType, final String subType)
			throws DataAccessException {
		// Checked asset API failures are rethrown as DataAccessException so callers deal with a
		// single service-level exception type.
		final AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);
		try {
			return atdm.findByName(assetType, subType).getDescription();
		} catch (AssetAccessException e) {
			throw new DataAccessException(e);
		}
	}

	/**
	 * Returns null when either the asset data or its type definition is absent; it never throws
	 * for missing input.
	 */
	public static String getAssetTypeDescription(final AssetData assetData) {
		String assetType = null;
		AssetTypeDef typeDef = null;
		if (assetData != null) {
			if ((typeDef = assetData.getAssetTypeDef()) != null) {
				assetType = typeDef.getDescription();
			}
		}
		return assetType;
	}

	public static String getAssetTypeDescription(AssetId assetId) {
		// The description comes from whatever type definition AssetDataImpl exposes for a bare id,
		// and no ICS lookup happens here.
		AssetData assetData = new AssetDataImpl(assetId);
		return getAssetTypeDescription(assetData);
	}

	public static String getAssetSubType(final AssetData assetData) {
		String assetSubType = null;
		AssetTypeDef typeDef = null;
		if (assetData != null) {
			if ((typeDef = assetData.getAssetTypeDef()) != null) {
				assetSubType = typeDef.getSubtype();
			}
		}
		return assetSubType;
	}

	/**
	 * Null entries are dropped before transforming, and the second predicate drops any result that
	 * isNotBlank rejects. That second filter removes strings that failed to parse (null) and ids
	 * of 0, such as the "Article:1.5" case.
	 */
	public static List<AssetId> toAssetId(final List<Object> srcAssetIds) {
		return GenericUtil.transformList(srcAssetIds, assetIdTransformer, new GenericUtil.Predicate<Object>() {
			public boolean evaluate(Object assetId) {
				return (assetId != null);
			}
		}, new GenericUtil.Predicate<AssetId>() {
			public boolean evaluate(AssetId assetId) {
				return isNotBlank(assetId);
			}
		});
	}

	/**
	 * Unlike the lenient single-string form, one malformed entry makes the whole call throw
	 * InvalidParameterException. A null array gives an empty list.
	 */
	public static List<AssetId> toAssetId(String src[]) {
		List<AssetId> result = null;
		Set<AssetId> assetset = null;

		if (src == null) {
			assetset = Collections.emptySet();
		} else { // pull in the ids and validate them
			// LinkedHashSet removes duplicates while keeping first-seen order:
			// {"Page:7","Page:7","Article:3"} yields [Page:7, Article:3].
			assetset = new LinkedHashSet<AssetId>();
			// Attempt to cast each "type:id" string into an assetid
			try {
				// The type must be one or more word characters and the id one or more digits, and
				// matches() requires the whole string to fit, so " Page:7" with a leading space is
				// rejected. A digit run too large for a long makes Long.valueOf throw
				// NumberFormatException.
				Pattern p = Pattern.compile("(?<type>\\w+):(?<id>\\d+)");
				for (String item : src) {
					Matcher m = p.matcher(item);
					if (!m.matches()) {
						throw new InvalidParameterException("Unable to convert '" + item
								+ "' to AssetId. The expected syntax is <type>:<id>");
					}
					assetset.add(new AssetIdImpl(m.group("type"), Long.valueOf(m.group("id"))));
				}
			} catch (PatternSyntaxException e) {
				// the pattern is constant, so this will never happen.
			}

		}

		// Always returns a new mutable list, even for null input, so callers may add to it.
		result = new ArrayList<AssetId>(assetset);
		return result;
	}

	/**
	 * Returns null rather than throwing when the string is blank or malformed, following the
	 * shared transformer.
	 */
	public static AssetId toAssetId(String assetId) {
		return assetIdTransformer.transform(assetId);
	}

	/**
	 * An id counts as usable only with a non-blank type and a positive numeric id; isBlank below
	 * is its exact negation, since id < 1 is the complement of id > 0.
	 */
	public static boolean isNotBlank(AssetId assetId) {
		return (assetId != null && StringUtils.isNotBlank(assetId.getType()) && assetId.getId() > 0);
	}

	public static boolean isBlank(AssetId assetId) {
		return (assetId == null || StringUtils.isBlank(assetId.getType()) || (assetId.getId() < 1));
	}

	public static boolean isComplexAssetType(ICS ics, String assetType) throws AssetAccessException {
		return com.ralbevex.assetapi.util.AssetUtil.isComplexAsset(ics, assetType);
	}

	/**
	 * Fetches the properties for the given assettype
	 * 
	 * @param ics
	 * @param assetType
	 * @return properties for {@code assetType}
	 * @throws AssetAccessException
	 */
	public static String getAssetTypeProperties(ICS ics, String assetType) throws AssetAccessException {
		return com.ralbevex.assetapi.util.AssetUtil.getAssetTypeProperties(ics, assetType);

	}

	public static Object getAttribute(AssetData data, String attributeName, boolean isMetaAttribute) {
		Object value = null;
		if (data != null) {
			AttributeData attributeData = data.getAttributeData(attributeName, isMetaAttribute);
			if (attributeData != null) {
				value = attributeData.getData();
			}
		}
		return value;
	}

	public static Object getAttribute(AssetData data, String attributeName) {
		// Defaults to the meta attribute view (isMetaAttribute = true), which getAssetName relies
		// on when reading "name".
		return getAttribute(data, attributeName, true);
	}

	public static boolean isPublishRunning(ICS ics, AssetId assetId) throws DataAccessException {
		// Rejects invalid ids up front so the list lookup and CanEdit below always receive a real
		// type and id.
		if (!GenericUtil.isValidAssetId(assetId)) {
			throw new IllegalArgumentException("Invalid asset id");
		}
		// CanEdit takes rows of [id, type, updateddate]. The updated date is read from the asset's
		// row, found by id through Asset.List, and is presumably used to detect a concurrent
		// change.
		String[][] assetids = new String[1][3];
		assetids[0][0] = String.valueOf(assetId.getId());
		assetids[0][1] = assetId.getType();
		FTValList where = new FTValList();
		where.setValString("id", String.valueOf(assetId.getId()));
		IList list = Asset.List(ics, where, null, assetId.getType());
		assetids[0][2] = GenericUtil.getValue(list, "updateddate");
		// Publishing is reported as running exactly when the asset cannot currently be edited.
		return !Asset.CanEdit(ics, assetids);
	}

	public static String getPreviewURL(long assetId, String assetType, long pubid, String contextPath, ICS ics)
			throws UnsupportedEncodingException {

		StringBuffer buf = new StringBuffer();

		// Any failure while building the base URL is logged and replaced by a fixed fallback URL,
		// so callers never see an exception from this step. The asset type is appended without URL
		// encoding.
		try {
			String baseURL = getBasePreviewURL(pubid, contextPath, ics);
			buf.append(baseURL);
			buf.append("&AssetType=").append(assetType);
			buf.append("&id=").append(assetId);
		} catch (Exception ex) {
			logger.error(ex);
			return "http://www.vendor.example";
		}
		return buf.toString();
	}

	/**
	 * Find the base preview URL, we need it to display the asset preview
	 * iframe.
	 */
	public static String getBasePreviewURL(long pubid, String contextPath, ICS ics) throws UnsupportedEncodingException {
		// Default servlet path, used only when no preview servlet is configured.
		final String directoryName = "Satellite";

		StringBuffer buf = new StringBuffer();
		// suppose to be "http://browserName:port"
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		String previewHost = kvStore.getValue("xcelerate.previewhost").toString();
		String previewServlet = kvStore.getValue("xcelerate.previewservlet").toString();
		String previewUrlPageName = kvStore.getValue("xcelerate.previewurlpagename").toString();

		// The host prefix is optional; without it the result is a path relative to the current
		// host, starting with contextPath.
		if (previewHost != null && previewHost.length() > 0)
			buf.append(previewHost);

		buf.append(contextPath);

		// A configured servlet gives SATELLITE=false, and the default Satellite path gives
		// SATELLITE=true. For example, with host H, contextPath "/cs", no servlet, no page name
		// and pubid 5, the result is H +
		// "/cs/Satellite?SATELLITE=true&pagename=OpenMarket%2FXcelerate%2FUIFramework%2FShowPreviewFrames&pubid=5".
		if (previewServlet != null && previewServlet.length() > 0) {
			buf.append("/").append(previewServlet);
			buf.append("?SATELLITE=false");
		} else {
			buf.append("/").append(directoryName);
			buf.append("?SATELLITE=true");
		}

		buf.append("&pagename=");
		if (previewUrlPageName != null && previewUrlPageName.length() > 0) {
			// The page name is URL-encoded, so its slashes become %2F, while pubid is a long and
			// needs no encoding.
			buf.append(URLEncoder.encode(previewUrlPageName, "UTF-8"));
		} else {
			buf.append(URLEncoder.encode("OpenMarket/Xcelerate/UIFramework/ShowPreviewFrames", "UTF-8"));
		}

		buf.append("&pubid=").append(pubid);

		return buf.toString();
	}

	@SuppressWarnings("unchecked")
	public static String extractLocale(final AttributeData atData, final String localeDescriptionAttr) {
		String currentLocale = null;
		if (null != atData) {
			Object data = atData.getData();
			if (data != null && data instanceof Set) {
				Set<Dimension> dims = (Set<Dimension>) data;
				for (Dimension dim : dims) {
					if ("Locale".equals(dim.getGroup())) {
						DimensionAssetInstance dimension = (DimensionAssetInstance) dim;
						// When the "description" mode is requested, the dimension's description is
						// used, with a fallback to its name only when the description is null (not
						// when it is empty). Any other mode returns the name.
						currentLocale = StringUtils.equals(localeDescriptionAttr, "description") ? StringUtils
								.defaultString(dimension.Get("description"), dimension.getName()) : dimension
								.getName();
					}
				}
			}
		}
		return currentLocale;
	}

	/**
	 * Looks up the id of the subtype (the page definition or flex definition)
	 * with the given name for Page and flex asset types.
	 * 
	 * @param type
	 * @param subType
	 * @return the subtype id, or -1 if it could not be found
	 * @throws AssetAccessException
	 * @throws AssetException
	 */
	public static long getSubtypeIdWithName(final ICS ics, final String type, final String subType)
			throws AssetException, AssetAccessException {
		long subtypeId = -1;
		String strsubTypeId = null;
		// Blank type or subtype skips every lookup, so the method returns -1.
		if (!StringUtils.isBlank(type) && !StringUtils.isBlank(subType)) {
			final IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			if ("Page".equals(type)) {
				String defType = "PageDefinition";
				PageDefinitionManager defManager = (PageDefinitionManager) atm.locateAssetManager(defType);
				strsubTypeId = defManager.loadType(subType);
			}
			// This check runs after the Page branch and is independent of it, so a flex type
			// overwrites any value the Page branch set. A type that is neither Page nor flex
			// leaves the string null and yields -1.
			if (isFlexAsset(ics, type)) {
				BaseFlexManager manager = (BaseFlexManager) atm.locateAssetManager(type);
				String defType = manager.getTemplateType();
				BaseFlexDefManager defManager = (BaseFlexDefManager) atm.locateAssetManager(defType);
				strsubTypeId = defManager.loadType(subType);
			}
		}
		// isNumber guards createLong, so a missing or non-numeric definition id also gives -1
		// instead of an exception.
		if (NumberUtils.isNumber(strsubTypeId)) {
			subtypeId = NumberUtils.createLong(strsubTypeId);
		}
		return subtypeId;
	}

	public static boolean isFlexAsset(ICS ics, String assettype) throws AssetAccessException, AssetException {
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
		IAssetManager manager = null;
		// The checks short-circuit: the asset manager is looked up only for complex types, and the
		// type counts as flex only if that manager is a BaseFlexManager.
		return isComplexAssetType(ics, assettype) && (null != (manager = atm.locateAssetManager(assettype)))
				&& (manager instanceof BaseFlexManager);
	}

	public static String getSubtype(final ICS ics, AssetId assetId) throws AssetAccessException, AssetException,
			DataAccessException {
		String subType = null;
		boolean isFlex = isFlexAsset(ics, assetId.getType());
		// Plain (non-flex, non-Page) types read the subtype column straight from the table named
		// by the asset type. Flex and Page types ask their asset manager. The Page comparison here
		// ignores case, unlike getSubtypeIdWithName.
		if (!isFlex && !"Page".equalsIgnoreCase(assetId.getType())) {
			final String colName = "subtype";
			final String query = "SELECT subtype FROM " + assetId.getType() + " WHERE id = ?";
			// The type's table is registered with the statement, and parameter 0 is bound to its
			// id column before the long id is set.
			final PreparedStmt pStmt = new PreparedStmt(query, Arrays.asList(new String[] { assetId.getType() }));
			pStmt.setElement(0, assetId.getType(), "id");
			final StatementParam param = pStmt.newParam();
			param.setLong(0, assetId.getId());
			IList result = ics.SQL(pStmt, param, true);
			// Only the first row is read. When there is no row, subType stays null.
			if (GenericUtil.isNotEmpty(result)) {
				result.moveTo(1);
				subType = GenericUtil.getValue(result, colName);
			}
		} else {
			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			IAssetManager manager;
			if ((manager = atm.locateAssetManager(assetId.getType())) != null) {
				subType = manager.getSubtypeOfAsset(String.valueOf(assetId.getId()));
			}
		}
		return subType;
	}

	public static java.util.List<String> getSubtypes(ICS ics, String assetType, final Long site)
			throws AssetAccessException {
		// String.valueOf on a null Long passes the text "null" as the site.
		return com.ralbevex.assetapi.util.AssetUtil.getSubtypes(ics, assetType, String.valueOf(site));
	}

	public static java.util.List<AssetId> getSubtypeAssetIds(ICS ics, String assetType, final Long site)
			throws DataAccessException {
		// Same delegation as getSubtypes, but checked asset errors are wrapped in
		// DataAccessException.
		java.util.List<AssetId> defIds = null;
		try {
			defIds = com.ralbevex.assetapi.util.AssetUtil.getSubtypeAssetIds(ics, assetType, String.valueOf(site));
		} catch (AssetAccessException e) {
			throw new DataAccessException(e);
		}
		return defIds;
	}

	/**
	 * Check to see if this is an Asset type, either Asset or AssetReference
	 * 
	 * @return true if any of the above types else false
	 */
	public static boolean isAssetType(AttributeTypeEnum type) {
		return (AttributeTypeEnum.ASSET == type || AttributeTypeEnum.ASSETREFERENCE == type);
	}

	public static boolean isDimensionAttribute(String attributeName) {
		return ("Dimension".equals(attributeName) || "Dimension-parent".equals(attributeName));
	}

	/**
	 * Check to see if this is the binary type asset - BLOB or URL
	 * 
	 * @return true if BLOB or URL, or false if not
	 */
	public static boolean isBinaryType(AttributeTypeEnum type) {
		return (AttributeTypeEnum.URL == type || AttributeTypeEnum.BLOB == type);
	}

	public static AssetId toAssetId(AssetIdBean idBean) {
		// The predicate admits only a non-null bean with a non-blank type and a positive id; only
		// such beans are turned into an AssetIdImpl.
		return GenericUtil.transformSource(idBean, new GenericUtil.Transformer<AssetIdBean, AssetId>() {
			public AssetId transform(AssetIdBean idBean) {
				return new AssetIdImpl(idBean.getType(), idBean.getId());
			}
		}, new GenericUtil.Predicate<AssetIdBean>() {
			public boolean evaluate(AssetIdBean idBean) {
				return (idBean != null && StringUtils.isNotBlank(idBean.getType()) && idBean.getId() > 0);
			}
		});
	}

	public static Site getSiteById(ICS ics, long siteId) throws SiteAccessException {
		Site site = null;
		SiteManager mgr = new SiteManagerImpl(ics);
		// Matches the site on its id. If several sites are returned, only the first is used, and
		// null is returned when the result or its list is empty.
		Condition query = ConditionFactory.createCondition("id", OpTypeEnum.EQUALS, siteId);
		
		QueryResultWrapper<List<Site>> result = mgr.read(query);
		List<Site> sites = null;
		if (result !=null && CollectionUtils.isNotEmpty(sites = result.getList())) {
			site = sites.get(0);
		}
		return site;
	}

	public static String getAttributeLabel(AttributeDef attrDef) {
		if( attrDef == null) return null;
		// Falls back to the attribute name when the description is null or empty.
		return StringUtils.defaultIfEmpty(attrDef.getDescription(), attrDef.getName());
		
	}

	public static String getAssetName(AssetId assetId) throws ServiceException {

		// The AssetService comes from the ServicesManager registered on the current thread's
		// session, so this works only where such a session exists.
		Session ses = SessionFactory.getSession();
		ServicesManager servicesManager = (ServicesManager) ses
				.getManager(ServicesManager.class
						.getName());
		AssetService assetService = servicesManager.getAssetService();

		// Only the "name" attribute is requested, so the returned AssetData holds just that field.
		// A missing name becomes an empty string, not null.
		AssetData assetData = assetService.read(assetId,
				Collections.singletonList("name"));
		Object nameData = getAttribute(assetData, "name");
		String name = nameData == null ? "" : String.valueOf(nameData);
		return name;

	}

}
