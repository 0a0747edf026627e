package com.ralbevex.services.dao;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.asset.basic.template.ArgumentBean;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.ralbevex.services.exception.DataAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * The Data Access Object interface for Template and Container builder service
 *
 */
@Exported
public interface TemplateDao extends DataAccessObject
{

    /**
     * Get the list of templates of the specified types/subtypes. If types is null all the CS templates are returned (page/cscontainer,pagelet/cselement or cselement/cs).
     * @param type
     * @param siteId
     * @param types If null returns the list of all CS templates.
     * @return
     * @throws DataAccessException
     */
    List<TemplateBean> getTemplates(final TypeBean type, final Long siteId, final List<TemplateBean.Type> types) throws DataAccessException;
    
    /**
     * Get the list of template's arguments.
     * @param templateName
     * @param assetType
     * @return
     * @throws DataAccessException
     */
    List<ArgumentBean> getTemplateArguments (final String templateName, final String assetType) throws DataAccessException;

    /**
     * Get the default page for the specified container builder - optionally limited to the configuration/flex definition.
     * @param type
     * @param definition
     * @param locationSiteId
     * @return
     * @throws DataAccessException
     */
    String getPageName (final String type, final String definition, final Long locationSiteId) throws DataAccessException;
    
    /**
     * Get the list of arguments for the specified container builder asset
     * @param asset
     * @return
     * @throws DataAccessException
     */
    List<ArgumentBean> getArguments (AssetId asset) throws DataAccessException;
}
