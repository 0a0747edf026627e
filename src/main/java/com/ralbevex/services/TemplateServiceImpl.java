/*
 * Lists the templates for a site and asset type through a TemplateDao, keeps those whose name
 * fully matches any of a comma-separated set of regular expressions, and returns them in pages.
 * getTemplates filters the DAO result, adds a thumbnail URL when the template's Thumbnail
 * attribute has values, localizes the description and orders the templates by getTname.
 * fetchTemplates passes that list through MobilityUtils with the device group suffix and site,
 * then cuts out one page. The argument lookups hand straight off to the DAO. setTemplateDataDao
 * must run before any lookup.
 */
package com.ralbevex.services;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.mobility.util.MobilityUtils;
import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.asset.basic.template.ArgumentBean;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.ralbevex.services.beans.asset.basic.template.TemplatesBean;
import com.ralbevex.services.dao.TemplateDao;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TemplateServiceImpl extends AbstractService implements TemplateService {

	public static final String IMAGE_SERVLET_NAME = "ImageRendererServlet";

	private TemplateDao templateDataDao;

	private static final String THUMBNAIL = "Thumbnail";

	public TemplateDao getTemplateDataDao() {
		return templateDataDao;
	}

	/**
	 * Registers this service on the DAO as well, so the DAO can call back into it; passing null
	 * throws NullPointerException here.
	 */
	public void setTemplateDataDao(TemplateDao templateDataDao) {
		this.templateDataDao = templateDataDao;
		this.templateDataDao.setService(this);
	}

	@Override
	public TemplatesBean fetchTemplates(Long site, TypeBean type, List<TemplateBean.Type> templateType, String nameRegex, Integer start, Integer pageSize)
	        throws ServiceException {
		return fetchTemplates(site, type, templateType, nameRegex, start, pageSize, null);
	}

	@Override
	public TemplatesBean fetchTemplates(Long site, TypeBean type, List<TemplateBean.Type> templateType, String nameRegex, Integer start, Integer pageSize,
	        String deviceGroupSuffix) throws ServiceException {
		List<TemplateBean> sortedTemplates = getTemplates(site, type, templateType, nameRegex);

		try {
			sortedTemplates = MobilityUtils.getTemplates(sortedTemplates, deviceGroupSuffix, String.valueOf(site));
		} catch (Exception e) {
			throw new ServiceException(e);
		}

		// Example: 25 templates, start 20, pageSize 10 give fromIndex 20 and toIndex min(30, 25) =
		// 25, so five templates are returned; a negative pageSize returns everything from start
		// onward.
		int maxIndex = sortedTemplates.size();
		int fromIndex = Math.min(Math.max(start, 0), maxIndex);
		final int toIndex = pageSize < 0 ? maxIndex : Math.min(start + pageSize, maxIndex);

		if (logger.isDebugEnabled())
			logger.debug("Actual start:" + start + ", pageSize: " + pageSize + ", size: " + sortedTemplates.size() + ", fromIndex: " + fromIndex + ", toIndex: "
			        + toIndex);

		TemplatesBean layoutsBean = new TemplatesBean();
		// The count is the full filtered size, not the page size, so callers can work out how many
		// pages there are.
		layoutsBean.setCount(sortedTemplates.size());

		layoutsBean.getTemplates().addAll(sortedTemplates.subList(fromIndex, toIndex));

		return layoutsBean;
	}

	@Override
	public List<TemplateBean> getTemplates(Long site, TypeBean type, List<TemplateBean.Type> templateType, String nameRegex) throws ServiceException {
		// The TreeMap orders the result by getTname in ascending order; if two templates share a
		// tname, only the last one put is kept.
		TreeMap<String, TemplateBean> sortedMap = new TreeMap<String, TemplateBean>();

		try {

			// For "A.*,B.*" there are two patterns and a template stays if either one matches its
			// whole name; a null nameRegex keeps every template.
			String regexp[] = null;
			if (nameRegex != null)
				regexp = nameRegex.split(",");

			List<TemplateBean> templates = templateDataDao.getTemplates(type, site, templateType);
			for (TemplateBean template : templates) {
				String name = template.getName();
				boolean match = (regexp == null || regexp.length == 0) ? true : false;
				for (int j = 0; regexp != null && j < regexp.length; j++) {
					if (Pattern.matches(regexp[j], name)) {
						match = true;
						break;
					}
				}

				if (match) {

					// Example: for id 123 the URL is
					// ImageRendererServlet?id=123&assettype=Template&attribute=Thumbnail. Each
					// matching template costs one separate attribute read.
					if (isThumbnailAvailable(template.getId().getId()))
						template.setThumbnailUrl(IMAGE_SERVLET_NAME + "?id=" + template.getId().getId() + "&assettype=Template"
						        + "&attribute=" + THUMBNAIL);
					sortedMap.put(template.getTname(), template);

					if (StringUtils.isNotBlank(template.getDescription())) {
					}
					// The description is replaced by a localized string looked up by template name
					// under "Template", with the current description passed in.
					template.setDescription(LocalizedMessages.getLocalizedString(this.getICS(), template.getName(), "Template",
					        template.getDescription()));

				}

			}
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}

		return new ArrayList<TemplateBean>(sortedMap.values());
	}

	@Override
	public List<ArgumentBean> getTemplateArguments(String templateName, String assetType) throws ServiceException {
		try {
			return templateDataDao.getTemplateArguments(templateName, assetType);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public List<ArgumentBean> getArguments(AssetId assetId) throws ServiceException {
		try {
			return templateDataDao.getArguments(assetId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Reads only the Thumbnail attribute of the Template asset and returns true when it has at
	 * least one value. If the attribute is absent, it returns false; if AssetAccessException is
	 * thrown, it logs the error and returns false.
	 */
	public boolean isThumbnailAvailable(long id) {
		if (logger.isDebugEnabled())
			logger.debug("checking if thumbnail is available for id: " + id);

		try {
			AssetId assetId = new AssetIdImpl("Template", id);
			AssetDataManager adm = new AssetDataManagerImpl(getICS());
			AssetData d = adm.readAttributes(assetId, Arrays.asList(THUMBNAIL));
			AttributeData data = d.getAttributeData(THUMBNAIL);
			return data == null ? false : data.getDataAsList().size() > 0;
		} catch (AssetAccessException e) {
			logger.error(e);
		}
		return false;
	}

}
