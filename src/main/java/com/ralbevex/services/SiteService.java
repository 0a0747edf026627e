package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.SitePlanNodeBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.exception.ServiceException;

import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Provides general methods for dealing with Sites or site entities.
 *
 */
@Exported
public interface SiteService extends Service {
    /**
     * Checks if preview is enabled(enabled ftm) for the given site.
     *
     * @param siteId The site identifier.
     * @return <tt>true</tt> if preview is enabled(enabled ftm) for the given
     *         site, otherwise <tt>false</tt>.
     * @throws ServiceException the service exception
     */
    boolean isPreviewEnabled(long siteId) throws ServiceException;

    /**
     * Returns the default webroot path of the given site.
     *
     * @param siteId The site identifier.
     * @return the default webroot path of the given site.
     * @throws ServiceException the service exception
     */
    String getDefaultWebroot(long siteId) throws ServiceException;

    /**
     * Returns list of the asset types enabled for the given site.
     *
     * @param siteId The site identifier.
     * @return List of the asset types enabled for the given site.
     * @throws ServiceException the service exception
     */
    List<String> getEnabledTypes(long siteId) throws ServiceException;

    /**
     * Returns list of the users which belongs to the given site.
     *
     * @param siteId The site identifier.
     * @return List of the users which belongs to the given site.
     * @throws ServiceException the service exception
     */
    List<UserBean> getSiteUsers(long siteId) throws ServiceException;

    /**
     * Returns list of the roles that exist in the system
     * including the user precreated roles.
     *
     * @return List of the system's roles.
     * @throws ServiceException the service exception
     */
    List<RoleBean> getAllRoles() throws ServiceException;

    /**
     * Returns the roles that exist in the system
     * including the user precreated roles.
     *
     * @param siteId The site identifier.
     * @return List of the user's roles for the given site.
     * @throws ServiceException the service exception
     */
    List<RoleBean> getUserRoles(long siteId) throws ServiceException;

    /**
     * Gets all StartMenu with specified type.
     *
     * @param types  The type StartMenu to retrieve
     * @param siteId The site identifier.
     * @return List of StartMenu for the given site and type.
     * @throws ServiceException the service exception
     */
    List<StartMenuBean> getStartMenus(List<StartMenuBean.Type> types, long siteId) throws ServiceException;

    /**
     * Gets all StartMenu with specified type and model
     *
     * @param types  List of types StartMenu to retrieve
     * @param models The specified models in startmenu.xml.
     * @param siteId The site identifier.
     * @return List of StartMenu with specified type and model
     * @throws ServiceException the service exception
     */
    List<StartMenuBean> getStartMenus(List<StartMenuBean.Type> types, List<String> models, long siteId)
            throws ServiceException;

    /**
     * Returns list of the locales that are available for the given site.
     *
     * @param siteId The site identifier.
     * @return List of the locales that are available for the given site.
     * @throws ServiceException the service exception
     */
    List<String> getLocales(long siteId) throws ServiceException;

    /**
     * Check if uses is permited to add pages to this site.
     *
     * @param siteId Id of the site the user tries to add a page to
     * @return the boolean if the user can add a page
     * @throws ServiceException the service exception
     */
    boolean canPlacePage(long siteId) throws ServiceException;


    /**
     * Add the selected list of pages to the selected site plan node
     *
     * @param topsitePlanNode   SitePlanNode which is found in the first sitePlan out of the selected ones
     * @param siteplanParent    SitePlanNode which is found in the one that is selected to place the pages to
     * @param pages             List of AssetId that identify those assets that are to be placed in the given site plan node
     * @param evictedSitePlanNode SitePlanNode that the user chose to evict nodes from.
     * @return <tt>true</tt> if Page placed successfully, otherwise <tt>false</tt>.
     * @throws ServiceException the service exception
     */
    boolean placePagesSPN(SitePlanNodeBean topsitePlanNode, SitePlanNodeBean siteplanParent, List<AssetId> pages, SitePlanNodeBean evictedSitePlanNode) throws ServiceException;


    /**
     * Removes a page from a site plan
     *
     * @param topsitePlanNode SitePlanNodeBean of the sitePlanNode that is visible at the current location
     * @param currentNode     SitePlanNodeBean which is visually clicked upon and chosen by the operator
     * @param siteplanParent  SitePlanNodeBean that is expanded to visually be able to select currentNode
     * @param pages           List of AssetId that are to be removed
     * @return <tt>true</tt> if Page removed successfully, otherwise <tt>false</tt>.
     * @throws ServiceException the service exception
     */


    Boolean unPlacePagesSPN(SitePlanNodeBean topsitePlanNode, SitePlanNodeBean currentNode, SitePlanNodeBean siteplanParent, List<AssetId> pages) throws ServiceException;


    /**
     * Fetches user's preference.
     *
     * @param userId The user id to fetch.
     * @param ptype  The preference type.  It cannot be <code>null</code>.
     * @return Map of the user's preferences for the given user and type.
     * @throws ServiceException the service exception
     */
    Map<String, String> getUserPreferences(String userId, String ptype) throws ServiceException;

    /**
     * Add a user preference.
     *
     * @param userId The user's id.  It cannot be <code>null</code>.
     * @param ptype  The preference type.  It cannot be <code>null</code>.
     * @param pname  The preference name.  It cannot be <code>null</code>.
     * @param value  The preference value.  It cannot be <code>null</code>.
     * @return <tt>true</tt> if the user preference saved successfully, otherwise <tt>false</tt>
     * @throws ServiceException the service exception
     */
    boolean addUserPreference(String userId, String ptype, String pname, String value) throws ServiceException;

    /**
     * Fetches user's preference value.
     *
     * @param userId The user's id.  It cannot be <code>null</code>.
     * @param ptype  The preference type.  It cannot be <code>null</code>.
     * @param pname  The preference name.  It cannot be <code>null</code>.
     * @return User's preference value
     * @throws ServiceException the service exception
     */
    String getUserPreference(String userId, String ptype, String pname) throws ServiceException;

    /**
     * Removes a user preference.
     *
     * @param userId The user's id.  It cannot be <code>null</code>.
     * @param ptype  The preference type.  It cannot be <code>null</code>.
     * @param pname  The preference name.  It cannot be <code>null</code>.
     * @return <tt>true</tt> if the user preference removed successfully, otherwise <tt>false</tt>
     * @throws ServiceException the service exception
     */
    boolean removeUserPreference(String userId, String ptype, String pname) throws ServiceException;

    /**
     * marks give node and all its parents up to root node as touched
     *
     * @param nodeId nodeId for the node marked as touched
     * @throws ServiceException the service exception
     */
    void touchAllParentsNode(Long nodeId) throws ServiceException;
}
