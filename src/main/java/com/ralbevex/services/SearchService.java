package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.beans.search.BookmarkBean;
import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.beans.search.SmartList;
import com.ralbevex.services.exception.ServiceException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Provides all necessary methods for searching SiteEntities
 *
 */
@Exported
public interface SearchService extends Service {
    /**
     * Returns true if asset type is searchable, otherwise false.
     *
     * @param assetType The asset type.
     * @return true if asset type is searchable, otherwise false.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    boolean isSearchEnabled(String assetType) throws ServiceException;


    /**
     * Returns a list of the search-enabled attributes of the given assetType
     *
     * @param assetType The asset type.
     * @param filter The optional subtype to filter results.
     * @return the search enabled attributes
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */

    List<AttributeDef> getSearchEnabledAttributes(String assetType, String filter)
            throws ServiceException;


    /**
     * Searches SiteEntities according to keywords with the given asset type/sub type in specified site.
     *
     * @param siteId     The site id to search by.
     * @param type       The asset type to search by.
     * @param subType    The asset sub type to search by.
     * @param assetTypes The list of types to search by
     * @param keywords   The keywords to search by.
     * @param nrOfResults Maximum rows to return for the query.
     * @param sortOrders The sort orders for the result data
     * @return The list of result rows.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<ResultRow> search(long siteId, String type, String subType, List<TypeBean> assetTypes, String keywords, int nrOfResults,
                           List<SortOrder> sortOrders)
            throws ServiceException;

    /**
     * Method which accept criteria
     *
     * @param criteria    The search criteria to search by
     * @param nrOfResults Maximum rows to return for the query.
     * @param sortOrders  The sort orders for the result data
     * @return The list of result rows
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<ResultRow> search(SearchCriteria criteria, int nrOfResults, List<SortOrder> sortOrders)
            throws ServiceException;


    /**
     * Gets all Smart Lists
     *
     * @return All SmartLists
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<SmartList> getSmartLists() throws ServiceException;

    /**
     * Gets a specific Smart List
     *
     * @param smartListId The smart list id to fetch.
     * @return The smart list for the given smart list id.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    SmartList getSmartList(long smartListId) throws ServiceException;

    /**
     * Persists a SmartList
     *
     * @param smartList     The smart lsit to save.
     * @param messageCollector the message collector to track.
     * @return <tt>true</tt> if smart list was saved successfully, otherwise <tt>false</tt>.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    boolean saveSmartList(SmartList smartList, MessageCollectors.SmartListMessageCollector messageCollector)
            throws ServiceException;

    /**
     * Deletes a SmartList
     *
     * @param smartListId The smart list id to be deleted
     * @return <tt>true</tt> if smart list was removed successfully, otherwise <tt>false</tt>.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    boolean deleteSmartList(long smartListId) throws ServiceException;

    /**
     * Gets all bookmarks for current user.
     *
     * @return List of BookmarkBean objects
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<BookmarkBean> getBookmarks() throws ServiceException;

    /**
     * Method for adding selected entity ids
     *
     * @param assetIds The list of entity ids
     * @return number of inserted ids.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    int addBookmarks(List<AssetId> assetIds) throws ServiceException;


    /**
     * Removes bookmarks
     *
     * @param bookmarks the bookmarks that need to be removed
     * @return <tt>true</tt> if bookmarks were removed successfully, otherwise <tt>false</tt>.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    boolean removeBookmarks(List<AssetId> bookmarks)
            throws ServiceException;
}
