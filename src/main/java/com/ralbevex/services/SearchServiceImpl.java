/*
 * Runs full-text index searches over assets and manages the logged-in user's saved searches
 * ("smart lists") and bookmarks. The search methods choose an index: the asset type's own index
 * when it is enabled or paused, otherwise the Global index. They get that index's metadata and
 * engine from SearchIndexHelper, start from a site filter, AND in phrase, type or criteria
 * clauses, and apply the result limit and sort order. Smart lists are saved searches held by a
 * SaveSearchManager, with their criteria stored as XStream XML; only entries whose postPage is
 * "advanced" or "simple" count as smart lists. Bookmarks are active-list items keyed by the
 * logged-in user id. Asset and engine exceptions are wrapped in ServiceException, except in
 * addBookmarks, which logs them and returns its count.
 */
package com.ralbevex.services;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.search.query.QueryExpressionImpl;
import com.ralbevex.search.query.SortOrderImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.beans.search.BookmarkBean;
import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.beans.search.SmartList;
import com.ralbevex.services.dao.helper.AdvancedSearchQueryCooker;
import com.ralbevex.services.dao.helper.SearchIndexHelper;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.util.ResultRowComparator;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.activelist.ActiveItem;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.ActiveListFactory;
import com.zalralix.xcelerate.interfaces.IActiveItem;
import com.zalralix.xcelerate.interfaces.IActiveList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISaveSearchManager;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.savesearch.SaveSearchManager;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.fatwire.util.XStreamUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SearchServiceImpl extends AbstractService implements SearchService {
    /**
     * Site id literal that every site filter matches, so rows with siteid "0" are returned
     * whatever site is requested.
     */
    private static final String ZERO = "0";
    /**
     * ACL values chosen by saveSmartList: private when the smart list has no roles, shared
     * otherwise.
     */
    private static final String ACL_PRIVATE = "private";
    /**
     * Passed with the criteria XML to seturlCritSTR when a smart list is saved.
     */
    private static final String URL_FILE = "url_file";
    private static final String ACL_SHARED = "shared";
    /**
     * postPage values that mark a saved search as a smart list; getSmartLists and getSmartList
     * ignore every other value.
     */
    private static final String SIMPLE = "simple";
    private static final String ADVANCED = "advanced";
    /**
     * Fallback index, used whenever no single enabled type index applies; it is also the only
     * index searchTreeNode queries.
     */
    private static final String GLOBAL = "Global";

    /**
     * True only when index metadata exists for the type and its status is ENABLED or PAUSED, so a
     * paused type still routes to its own index. Missing metadata or any other status, including
     * null, gives false.
     */
    public boolean isSearchEnabled(String assetType) throws ServiceException {
        AssetIndexSourceMetadata sourceMd = SearchIndexHelper.getAssetIndexMetadata(getICS(), assetType);
        if (sourceMd == null) {
            return false;
        }

        AssetIndexSourceMetadata.AssetTypeIndexStatusEnum status = sourceMd.getAssetTypeIndexStatus(assetType, null);
        return status == AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED
                || status == AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.PAUSED;
    }

    /**
     * Returns the attribute definitions of the type/subtype whose names appear among the index's
     * field names, in definition order. If the index has no metadata, or the filter yields null,
     * the result is an empty list.
     */
    public List<AttributeDef> getSearchEnabledAttributes(String type, String subType) throws ServiceException {

        ICS ics = getICS();
        AssetIndexSourceMetadata sourceMd = SearchIndexHelper.getAssetIndexMetadata(ics, type);

        if (sourceMd == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("indexname", type);
            return Collections.emptyList();
        }
        // Declared final because the anonymous predicate below reads it.
        final Set<String> attrNames = sourceMd.getFieldNames();
        List<AttributeDef> attDefs = getManager().getAssetService().getDefinition(type, subType).getAttributeDefs();
        // return emptyList if null
        final List<AttributeDef> enabledAttrs = GenericUtil.emptyIfNull(GenericUtil.filter(attDefs,
                new GenericUtil.Predicate<AttributeDef>() {
                    public boolean evaluate(AttributeDef def) {
                        return attrNames.contains(def.getName());
                    }
                }));
        return enabledAttrs;
    }

    /**
     * Simple search. It parses the operation, picks the index, and ANDs a site filter, an optional
     * phrase clause and an optional OR of type clauses. It throws ServiceException when the index
     * metadata cannot be found or the engine fails.
     */
    @Override
    public List<ResultRow> search(long siteId, String phrase, String phraseOperation, List<TypeBean> assetTypes,
            String searchfield, int maxResults, List<SortOrder> sortby) throws ServiceException {
        if (logger.isDebugEnabled()) {

            logger.debug("phraseOperation : " + phraseOperation);
            logger.debug("searchfield : " + searchfield);
            logger.debug("assetTypes : " + assetTypes);
            logger.debug("maxResults : " + maxResults);
        }
        ICS ics = getICS();
        // A name that toEnum cannot map (a null result) falls back to CONTAINS.
        Operation op = GenericUtil.toEnum(Operation.class, phraseOperation);
        if (op == null) {
            op = Operation.CONTAINS;
        }
        String indexName = GLOBAL;
        // True for any non-empty list, including a single type.
        boolean multiTypes = CollectionUtils.isNotEmpty(assetTypes);
        // A per-type index is used only for exactly one type whose index is enabled or paused. For
        // example, [Article] with Article enabled searches "Article", while [Article, Image]
        // searches Global even when both are enabled.
        if (multiTypes && assetTypes.size() == 1) {
            String assetType = assetTypes.get(0).getType();
            if (isSearchEnabled(assetType)) {
                indexName = assetType;
            }
        }
        IndexSourceMetadata sourceMd = SearchIndexHelper.getIndexMetadata(ics, indexName);

        if (sourceMd == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("indexname", indexName);
            throw new ServiceException(LocalizedMessages.unableToGetSearchIndex.getLocalizedValue(ics, params));
        }
        // A null or empty searchfield falls back to the index's default search field.
        String field = StringUtils.defaultIfEmpty(searchfield, sourceMd.getDefaultSearchField());
        if (logger.isDebugEnabled()) {
            logger.debug("Querying the index : " + indexName);
            logger.debug("phraseOperation : " + phraseOperation);
            logger.debug("searchfield : " + field);
            logger.debug("indexname : " + indexName);
            logger.debug("maxResults : " + maxResults);
        }

        SearchEngine eng = SearchIndexHelper.getEngine(ics, sourceMd);

        // The site filter is the base; every later clause is ANDed onto it.
        QueryExpression query = buildSiteQuery(siteId);

        // A blank phrase, or one starting with "*", adds no phrase clause, so the query then
        // matches everything allowed by the site and type filters.
        if (StringUtils.isNotBlank(phrase) && !phrase.startsWith("*")) {
            QueryExpression q = new QueryExpressionImpl(field, op, phrase);
            // STARTS_WITH also ORs in upper-case, lower-case and first-letter-capitalized forms.
            // For example, "hOme" gives "hOme" OR "HOME" OR "home" OR "HOme".
            if (op == Operation.STARTS_WITH) {
                q = q.or(new QueryExpressionImpl(field, op, StringUtils.upperCase(phrase)));
                q = q.or(new QueryExpressionImpl(field, op, StringUtils.lowerCase(phrase)));
                q = q.or(new QueryExpressionImpl(field, op, StringUtils.capitalize(phrase)));
            }
            query = query.and(q);
        }

        // Each TypeBean becomes AssetType = type, optionally ANDed with a subtype clause; the
        // per-type clauses are ORed together and the group is ANDed onto the query.
        if (multiTypes) {
            QueryExpression q = null;
            for (TypeBean at : assetTypes) {
                String type = at.getType();
                String subType = at.getSubType();
                QueryExpression typeQuery = new QueryExpressionImpl("AssetType", Operation.EQUALS, type);
                if (StringUtils.isNotBlank(subType)) {
                    try {
                        QueryExpression subTypeQ = null;
                        // AM assets filter on the subtype name. Flex assets and Page resolve the
                        // name to an id and filter on subtypeid, falling back to the name when the
                        // lookup returns -1. Any other type gets no subtype clause even when a
                        // subtype is given.
                        if (AssetUtil.isAMAsset(ics, type)) {
                            subTypeQ = new QueryExpressionImpl("subtype", Operation.EQUALS, subType);
                        } else if (AssetUtil.isFlexAsset(ics, type) || "Page".equals(type)) {
                            long id;
                            try {
                                id = com.ralbevex.services.util.AssetUtil.getSubtypeIdWithName(ics, type, subType);
                            } catch (AssetException e) {
                                throw new ServiceException(e);
                            }

                            subTypeQ = id == -1 ? new QueryExpressionImpl("subtype", Operation.EQUALS, subType)
                                    : new QueryExpressionImpl("subtypeid", Operation.EQUALS, id);
                        }

                        if (subTypeQ != null) {
                            typeQuery = typeQuery.and(subTypeQ);
                        }
                    } catch (AssetAccessException e) {
                        throw new ServiceException(e);
                    }

                }
                // The first type clause seeds the OR chain; later ones are ORed onto it.
                q = q == null ? typeQuery : q.or(typeQuery);

            }

            if (q != null) {
                query = query.and(q);
            }
        }

        try {
            // A negative maxResults is replaced by 9999; zero and positive values pass through
            // unchanged.
            query.setMaxResults(maxResults);
            if (maxResults < 0) {
                query.setMaxResults(9999);
            }
            // The sort orders go to the engine as given, unlike the criteria search, which maps
            // them through _processSortOrder first.
            query.setSortOrder(sortby);

            SearchResult<ResultRow> res = eng.search(Collections.<String> singletonList(indexName), query);
            return GenericUtil.asList(res);
        } catch (SearchEngineException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Maps each requested order whose field is in the index's sortable fields to the same field
     * with "_sortfield_" appended, keeping direction and locale; other orders pass through
     * unchanged. For example, with sortable ["name"], orders name asc and updateddate desc become
     * name_sortfield_ asc and updateddate desc. A null sortby or a null sortable list gives an
     * empty list, so no sort order is set.
     */
    List<SortOrder> _processSortOrder(List<SortOrder> sortby, final IndexSourceMetadata sourceMd) {
        List<SortOrder> ret = new ArrayList<SortOrder>();
        List<String> sortableFields = sourceMd.getSortableFields();
        if (null != sortby && sortableFields != null) {
            for (SortOrder sortOrder : sortby) {
                if (sortableFields.contains(sortOrder.getFieldName())) {
                    ret.add(new SortOrderImpl(sortOrder.getFieldName() + "_sortfield_", sortOrder.getAse(), sortOrder
                            .getLocale()));
                } else {
                    ret.add(sortOrder);
                }
            }
        }
        return ret;
    }

    /**
     * Advanced search driven by a SearchCriteria. The criteria object is changed in place before
     * the query is built, and the method returns null when the cooker produces no query.
     */
    public List<ResultRow> search(SearchCriteria searchCriteria, int maxResults, List<SortOrder> sortby)
            throws ServiceException {
        ICS ics = getICS();
        // Keeps only attribute values that are non-null and non-empty; whitespace-only values pass
        // because only the length is checked.
        List<SearchCriteria.AttributeValue> validAttributes = GenericUtil.emptyIfNull(GenericUtil.filter(
                searchCriteria.getAttributeValues(), new GenericUtil.Predicate<SearchCriteria.AttributeValue>() {
                    public boolean evaluate(SearchCriteria.AttributeValue attrVal) {
                        String value = attrVal.getAttributeValue();
                        return value != null && value.length() > 0;
                    }
                }));

        // Replaces the contents of the caller's own list, so the SearchCriteria passed in keeps
        // the filtered values after the call.
        searchCriteria.getAttributeValues().clear();
        searchCriteria.getAttributeValues().addAll(validAttributes);

        if (null != searchCriteria.getSubType()) {
            // The subtype is trimmed in place on the caller's object.
            searchCriteria.setSubType(searchCriteria.getSubType().trim());
        }
        String assetType = searchCriteria.getType();
        // Uses the type's own index when the type is non-blank and enabled or paused; otherwise
        // Global.
        String indexName = StringUtils.isNotBlank(assetType) && isSearchEnabled(assetType) ? assetType : GLOBAL;
        IndexSourceMetadata sourceMd = SearchIndexHelper.getIndexMetadata(ics, indexName);

        if (sourceMd == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("indexname", indexName);
            throw new ServiceException(LocalizedMessages.unableToGetSearchIndex.getLocalizedValue(ics, params));
        }
        AdvancedSearchQueryCooker qc = new AdvancedSearchQueryCooker(this);
        // The cooker builds the clauses against the index's default search field. A null query
        // means there is nothing to search, and the caller gets null rather than an empty list.
        QueryExpression query = qc.cookQuery(sourceMd.getDefaultSearchField(), searchCriteria);
        if (query == null) {
            return null;
        }

        // The site filter is ANDed after cooking, so it limits every cooked clause.
        query = query.and(buildSiteQuery(searchCriteria.getSiteId()));

        SearchEngine eng = SearchIndexHelper.getEngine(ics, sourceMd);
        try {
            // maxResults is passed unchanged here; the negative-to-9999 substitution exists only
            // in the simple search.
            query.setMaxResults(maxResults);
            List<SortOrder> sortOrders = _processSortOrder(sortby, sourceMd);
            query.setSortOrder(sortOrders);
            SearchResult<ResultRow> res = eng.search(Collections.<String> singletonList(indexName), query);
            return GenericUtil.asList(res);
        } catch (SearchEngineException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Always matches siteid = "0"; a positive siteId adds OR siteid CONTAINS siteId. For example,
     * 12 gives siteid = "0" OR siteid contains 12, while 0 or a negative id gives only siteid =
     * "0".
     */
    private static QueryExpression buildSiteQuery(long siteId) {
        // Site Query:
        QueryExpression query = new QueryExpressionImpl("siteid", Operation.EQUALS, ZERO);

        if (siteId > 0) {
            query = query.or("siteid", Operation.CONTAINS, siteId);

        }
        return query;

    }

    /**
     * Loads every saved search of the logged-in user and site and converts those whose postPage is
     * advanced or simple. A null array from the manager is returned as null, not as an empty list.
     */
    public List<SmartList> getSmartLists() throws ServiceException {
        try {
            ICS ics = getICS();
            ISaveSearchManager ssm = new SaveSearchManager(ics);
            ISaveSearch[] savedSearches = ssm.getAllSaveSearch(GenericUtil.getLoggedInUserName(ics),
                    GenericUtil.getLoggedInSite(ics));
            if (savedSearches == null) {
                return null;
            }
            final List<SmartList> smartLists = new ArrayList<SmartList>();

            for (ISaveSearch savedSearch : savedSearches) {
                String postPage = savedSearch.getpostPage();
                if (ADVANCED.equals(postPage) || SIMPLE.equals(postPage)) {
                    smartLists.add(toSmartList(savedSearch));
                }
            }

            return smartLists;
        } catch (AssetException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Returns null both when no saved search has this id and when its postPage marks it as
     * something other than a smart list.
     */
    public SmartList getSmartList(long smartListId) throws ServiceException {
        try {
            ISaveSearchManager ssm = new SaveSearchManager(getICS());

            ISaveSearch savedSearch = ssm.loadID(String.valueOf(smartListId));
            if (savedSearch == null) {
                return null;
            }

            String postPage = savedSearch.getpostPage();
            if (!(ADVANCED.equals(postPage) || SIMPLE.equals(postPage))) {
                return null;
            }

            return toSmartList(savedSearch);
        } catch (AssetException e) {
            throw new ServiceException(e);
        }
    }


    /**
     * Copies id, user and name. The id is parsed with Long.parseLong, so a non-numeric ID throws
     * NumberFormatException. Only the first site is kept, roles are copied, and the criteria XML
     * is rebuilt into a SearchCriteria.
     */
    private SmartList toSmartList(ISaveSearch savedSearch) {
        if (savedSearch == null)
            return null;
        SmartList smartList = new SmartList();
        smartList.setId(Long.parseLong(savedSearch.getID()));
        smartList.setUserName(savedSearch.getUserName());
        smartList.setName(savedSearch.getCritName());

        ISiteList siteList = savedSearch.getSites();
        Long[] sites = siteList.getAllSites();
        // An empty site list leaves the smart list's site id unset.
        if (sites.length > 0) {
            smartList.setSiteId(sites[0]);
        }
        
        IRoleList rolesList = savedSearch.getRoles();
        String[] roles = rolesList.getRoles();
        if (roles.length > 0) {
            smartList.getRoles().addAll(Arrays.asList(roles));
        }
        
        String searchCriteriaString = savedSearch.geturlCritSTR();
        XStream xstream = XStreamUtil.getInstance();
        // The combined allowlist plus a wildcard for the search beans package are set before
        // fromXML, so that the SearchCriteria written by saveSmartList and its nested beans can be
        // read back.
        XStreamUtil.applyCombinedAllowlist(xstream);
        xstream.allowTypesByWildcard(new String[] {"com.ralbevex.services.beans.search.**"});
        SearchCriteria  searchCriteria = (SearchCriteria) xstream.fromXML(searchCriteriaString);
        smartList.setSearchCriteria(searchCriteria);

        // Any postPage other than ADVANCED's description maps to SIMPLE.
        smartList.setPostPage(SmartList.SearchType.ADVANCED.getDescription().equals(savedSearch.getpostPage()) ? SmartList.SearchType.ADVANCED
                : SmartList.SearchType.SIMPLE);

        return smartList;
    }

    /**
     * Checks run in this order: a blank name adds a message and returns false; id 0 creates a new
     * saved search; any other id is loaded, and if it is missing an "already voided" message is
     * added and false returned; null criteria return false with no message. Fields are then copied
     * and the search is saved only when its name passes isNameValid; otherwise a uniqueness
     * message is added and false returned.
     */
    public boolean saveSmartList(SmartList smartList, MessageCollectors.SmartListMessageCollector collector)
            throws ServiceException {
        try {
            ICS ics = getICS();
            ISaveSearchManager ssm = new SaveSearchManager(ics);
            long id = smartList.getId();
            String name = smartList.getName();
            if (StringUtils.isBlank(name)) {
                collector.addMessage(LocalizedMessages.youmustspecifyanameforthismartlist.getLocalizedValue(ics));
                return false;
            }
            ISaveSearch savedSearch = null;
            // An id of 0 marks a smart list that has never been saved.
            boolean creatingSavedSearch = id == 0;
            if (creatingSavedSearch) {
                savedSearch = ssm.create();
            } else {
                savedSearch = ssm.loadID(String.valueOf(id));
                if (savedSearch == null) {
                    collector.addMessage(LocalizedMessages.alreadyvoided.getLocalizedValue(ics));
                    return false;
                }
            }
            SearchCriteria searchCriteria = smartList.getSearchCriteria();
            if (searchCriteria == null) {
                return false;
            }
            String assetType = searchCriteria.getType();
            // A null type leaves the saved asset type as the created or loaded search has it.
            if (assetType != null) {
                savedSearch.setAssetType(assetType);
            }
            savedSearch.setcritName(name);
            savedSearch.setUserName(smartList.getUserName());
            List<String> roles = smartList.getRoles();
            // Null or empty roles make the search private; any role makes it shared.
            savedSearch.setAcl(CollectionUtils.isEmpty(roles) ? ACL_PRIVATE : ACL_SHARED);
            savedSearch.setRoles(GenericUtil.toRoleList(roles));

            XStream xstream = XStreamUtil.getInstance();
            XStreamUtil.applyCombinedAllowlist(xstream);
            // The criteria are written as XStream XML, the same string toSmartList parses when the
            // smart list is read.
            String critString = xstream.toXML(searchCriteria);
            savedSearch.seturlCritSTR(critString, URL_FILE);
            savedSearch.setpostPage(smartList.getPostPage().getDescription());

            // The saved site list is replaced with a single entry, the smart list's site id.
            SiteList siteList = new SiteList();
            siteList.addSite(smartList.getSiteId());
            savedSearch.setSites(siteList);

            if (ssm.isNameValid(savedSearch)) {
                ssm.save(savedSearch);
                return true;
            }
            collector.addMessage(LocalizedMessages.youmustspecifyauniquenameforthismartlist
                    .getLocalizedValue(ics));
            return false;
        } catch (AssetException e) {
            throw new ServiceException(e);
        }

    }

    /**
     * Success is judged by reloading after the delete: true when getSmartList returns null.
     * Because getSmartList also returns null for non-smart-list entries, such an id reports true
     * as well.
     */
    public boolean deleteSmartList(long smartListId) throws ServiceException {
        try {
            ISaveSearchManager ssm = new SaveSearchManager(getICS());
            ssm.delete(String.valueOf(smartListId));
            return getSmartList(smartListId) == null;
        } catch (AssetException e) {
            throw new ServiceException(e);
        }

    }

    /**
     * Returns how many bookmarks were newly saved. An asset is saved only if it exists and is not
     * yet in the user's active list. A null or empty input returns 0. An AssetException is logged
     * rather than thrown, and the count of items saved before the failure is returned.
     */
    public int addBookmarks(List<AssetId> assets) throws ServiceException {
        if (CollectionUtils.isEmpty(assets)) {
            return 0;
        }
        int count = 0;
        try {
            ICS ics = getICS();
            IActiveList we = ActiveListFactory.make(ics);
            AssetService aSvc = getManager().getAssetService();
            String loggedInUserId = GenericUtil.getLoggedInUserId(ics);
            for (AssetId asset : assets) {
                // The existence and duplicate checks run per asset, so repeated ids in one call
                // are saved only once: the second find sees the first save.
                if (aSvc.exists(asset) && we.find(loggedInUserId, asset.getType(), asset.getId()) == null) {
                    IActiveItem activeItem = new ActiveItem();
                    activeItem.setAssetType(asset.getType());
                    activeItem.setAssetID(asset.getId());
                    activeItem.setUserID(loggedInUserId);
                    we.save(activeItem);
                    count++;
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(asset + " already bookmarked");
                    }
                }
            }

            return count;
        } catch (AssetException e) {
            logger.error(e);
            return count;
        }
    }

    /**
     * Reads the logged-in user's active list for the logged-in site, passing the site id as a
     * string and null as the third argument. The ICS error number is cleared right after the
     * lookup.
     */
    public List<BookmarkBean> getBookmarks() throws ServiceException {
        try {
            ICS ics = getICS();
            AssetService aSvc = getManager().getAssetService();
            IActiveItem[] itemList = ActiveListFactory.make(ics).getUserList(
                    GenericUtil.getLoggedInUserId(ics),
                    String.valueOf(GenericUtil.getLoggedInSite(ics)),
                    null);
            ics.ClearErrno();
            // A null or empty list gives an empty list. Otherwise, one bean with the item's date
            // string is built for each item.
            if (!ArrayUtils.isEmpty(itemList)) {
                List<BookmarkBean> bookmarks = new ArrayList<BookmarkBean>();

                for (IActiveItem element : itemList) {
                    AssetId assetId = new AssetIdImpl(element.getAssetType(), element.getAssetID());
                    // items whose asset no longer exists are skipped
                    if (aSvc.exists(assetId)) {
                        String createDate = element.getDate();
                        BookmarkBean bean = new BookmarkBean();
                        bean.setAssetId(assetId);
                        bean.setCreatedDate(createDate);
                        bookmarks.add(bean);
                    }

                }
                return bookmarks;
            }
            return Collections.emptyList();
        } catch (AssetException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * A null or empty list returns false. Otherwise, each entry is deleted for the logged-in user
     * by asset id alone (its type is not passed), and true is returned whether or not anything
     * matched.
     */
    public boolean removeBookmarks(List<AssetId> bookmarks) throws ServiceException {
        if (CollectionUtils.isEmpty(bookmarks)) {
            return false;
        }
        try {
            ICS ics = getICS();
            IActiveList we = ActiveListFactory.make(ics);

            String loggedInUserId = GenericUtil.getLoggedInUserId(ics);

            for (AssetId bookmark : bookmarks) {
                we.deleteUserAsset(loggedInUserId, bookmark.getId());
            }

            return true;
        } catch (AssetException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Looks up the given assets in the Global index in batches of loadFactor ids. Each batch is an
     * OR of (AssetType = type AND id = id), ANDed with the site filter. The batch results are
     * concatenated, re-sorted in memory when there was more than one batch, and cut to maxResults.
     * A null or empty id list returns null.
     */
    public static List<ResultRow> searchTreeNode(ICS ics, long siteId, List<AssetId> assetIds, int loadFactor,
            int maxResults, SortOrder sortby) throws ServiceException {
        if (logger.isDebugEnabled()) {
            logger.debug("assetIdList : " + (assetIds == null ? "null" : assetIds.size() + " entries"));
            logger.debug("maxResults : " + maxResults);

        }
        if (CollectionUtils.isEmpty(assetIds)) {
            return null;
        }

        IndexSourceMetadata sourceMd = SearchIndexHelper.getIndexMetadata(ics, GLOBAL);
        if (sourceMd == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("indexname", GLOBAL);
            throw new ServiceException(LocalizedMessages.unableToGetSearchIndex.getLocalizedValue(ics, params));
        }

        SearchEngine eng = SearchIndexHelper.getEngine(ics, sourceMd);
        List<ResultRow> results = new ArrayList<ResultRow>();
        int size = assetIds.size();
        int begin = 0;
        int end = size;
        do {
            // Batches are [begin, begin+loadFactor) clipped to size. For example, 25 ids with
            // loadFactor 10 give [0,10), [10,20) and [20,25), which is three engine calls.
            int len = Math.min((size - begin), loadFactor);
            end = begin + len;
            List<AssetId> subList = assetIds.subList(begin, end);

            QueryExpression nodeSearchQuery = null;
            for (AssetId assetId : subList) {
                // OR Query built at this level :

                QueryExpression stq = new QueryExpressionImpl("AssetType", Operation.EQUALS, assetId.getType());
                stq = stq.and("id", Operation.EQUALS, assetId.getId());

                nodeSearchQuery = nodeSearchQuery == null ? stq : nodeSearchQuery.or(stq);
            }

            QueryExpression query = buildSiteQuery(siteId);
            if (nodeSearchQuery != null) {
                query = query.and(nodeSearchQuery);
            }

            // maxResults applies to each batch, so the combined list can exceed it until the final
            // cut.
            query.setMaxResults(maxResults);
            if (sortby != null) {
                query.setSortOrder(Collections.<SortOrder> singletonList(sortby));
            }

            try {
                SearchResult<ResultRow> sr = eng.search(Collections.<String> singletonList(GLOBAL), query);

                results.addAll(GenericUtil.asList(sr));

            } catch (SearchEngineException e) {
                throw new ServiceException(e);
            }
            begin = end;
        } while (begin < size);

        // sort according to sortOrder
        if (size > loadFactor && sortby != null) {
            Collections.sort(results, new ResultRowComparator(sortby.getFieldName(), sortby.getAse()));
        }

        // For example, three batches each returning 20 rows with maxResults 20 give 60 rows, and
        // the first 20 after sorting are kept. The returned list cannot be modified.
        return Collections.unmodifiableList(results.size() > maxResults ? results.subList(0, maxResults) : results);

    }

}
