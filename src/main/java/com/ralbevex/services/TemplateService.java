package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.asset.basic.template.ArgumentBean;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.ralbevex.services.beans.asset.basic.template.TemplatesBean;
import com.ralbevex.services.exception.ServiceException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * This service encapsulates access to the templates available for the given
 * asset type and its subtype. The subtype can be specified as  {dimension name}-{Type name}.
 * The {Type name} is either "all" for all customers or specific customer type i.e. "default".
 * The {dimension name} is either "all" for all dimensions or specific dimension/market name.
 * Or null, if nothing specified it means all templates.
 *
 */
@Exported
public interface TemplateService extends Service {
    /**
     * Get the templates available for the given asset type and filter.
     *
     * @param siteId        The site identifier.
     * @param type          The type of the asset to fetch templates for.
     * @param templateTypes The types of the templates to fetch.
     * @param filter        The subtype can be specified in the following form: {dimension name}-{Type name}.
     *                      The {Type name} is either "all" for all customers or specific customer type i.e. "default".
     *                      The {dimension name} is either "all" for all dimensions or specific dimension/market name.
     *                      If you specify put null it means all templates can be fetched.
     * @return List of the templates for the given site, asset type, template type and subtype.
     * @throws ServiceException the service exception
     */
    List<TemplateBean> getTemplates(Long siteId, TypeBean type, List<TemplateBean.Type> templateTypes, String filter)
            throws ServiceException;

    /**
     * Get the templates available for the given asset type.
     *
     * @param siteId        The site identifier.
     * @param type          The type of the asset to fetch templates for.
     * @param templateTypes The types of the templates to fetch.
     * @param filter        The fileter to filter templates.
     * @param startRow      Boundaries for the working resultset.
     * @param rowCount      Boundaries for the working resultset.
     * @return TemplatesBean instance.
     * @throws ServiceException the service exception
     */
    TemplatesBean fetchTemplates(Long siteId, TypeBean type, List<TemplateBean.Type> templateTypes, String filter,
                                 Integer startRow, Integer rowCount) throws ServiceException;

    /**
     * Get the templates available for the given asset type.
     *
     * @param siteId        The site identifier.
     * @param type          The type of the asset to fetch templates for.
     * @param templateTypes The types of the templates to fetch.
     * @param filter        The fileter to filter templates.
     * @param startRow      Boundaries for the working resultset.
     * @param rowCount      Boundaries for the working resultset.
     * @param sortBy        The sort field.
     * @return TemplatesBean instance.
     * @throws ServiceException the service exception
     */
    TemplatesBean fetchTemplates(Long siteId, TypeBean type, List<TemplateBean.Type> templateTypes, String filter,
                                 Integer startRow, Integer rowCount, String sortBy) throws ServiceException;

    /**
     * Return all arguments used in the given Template code.
     *
     * @param name      The name of the template to get the arguments for.
     * @param tableName The type of the asset that the taemplate is designed for.
     * @return List of arguments used in the given template.
     * @throws ServiceException the service exception
     */
    List<ArgumentBean> getTemplateArguments(String name, String tableName) throws ServiceException;

    /**
     * Return all arguments used in the given Template code.
     *
     * @param assetId The Id of the template to get the arguments for.
     * @return List of arguments used in the given template.
     * @throws ServiceException the service exception
     */
    List<ArgumentBean> getArguments(AssetId assetId) throws ServiceException;
}
