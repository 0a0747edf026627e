/*
 * Declares lookups for a site that is identified by its numeric id: the preview flag, the default
 * web root, enabled asset types, site users, the user's roles, start menus and locales.
 * getAllRoles is the one method that takes no site. Start menus can be fetched by a list of types
 * alone, or narrowed further by name prefixes. Through DataAccessObject, every implementation also
 * carries a Service and a ServiceResponse.
 */
package com.ralbevex.services.dao;

import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.exception.DataAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * The Data Access Object interface for Site service bean
 *
 */
@Exported
public interface SiteDao extends DataAccessObject
{

    /**
     * Answers a yes/no question for one site id; failures in the lookup are declared as
     * DataAccessException.
     */
    boolean isPreviewEnabled(long siteId) throws DataAccessException;

    /**
     * Gets the default WEBROOT for this site. 
     * The returned site should be the web root relative to the web server's document root directory.
     * Hence it should start with a forward slash.
     * @param siteId
     * @return
     */
    String getDefaultWebroot(long siteId) throws DataAccessException;

    /**
     * Get list of enabled types in this site.
     * @param siteId
     * @return
     * @throws DataAccessException
     */
    List<String> getEnabledTypes(long siteId) throws DataAccessException;

    /**
     * Get list of users in this site.
     * @param siteId
     * @return
     * @throws DataAccessException
     */
    List<UserBean> getSiteUsers(long siteId) throws DataAccessException;

    /**
     * Get list of roles
     * @return
     * @throws DataAccessException
     */
    List<RoleBean> getAllRoles() throws DataAccessException;
    
    /**
     * Get roles assigned to the current user
     * @param siteId
     * @return
     * @throws DataAccessException
     */
    List<RoleBean> getUserRoles(long siteId) throws DataAccessException;
    
    /**
     * Get list of start menus
     * @param type
     * @return
     * @throws DataAccessException
     */
    List<StartMenuBean> getStartMenus(final List<StartMenuBean.Type> type, long siteId) throws DataAccessException;
    
    /**
     * Get list of start menus
     * @param type
     * @param names - filter by searching for start menus starting with the value in this parameter. 
     * If name is wildcard * then all the start menus of specified type are returned.
     * @return
     * @throws DataAccessException
     */
    List<StartMenuBean> getStartMenus(final List<StartMenuBean.Type> type, List<String> names, long siteId) throws DataAccessException;

    /**
     * Gets locales for this site
     * @param siteId
     * @return
     * @throws DataAccessException
     */
    List<String> getLocales(long siteId) throws DataAccessException;
}
