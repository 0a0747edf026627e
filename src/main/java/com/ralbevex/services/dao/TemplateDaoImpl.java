/*
 * Reads template data through the Template asset manager and the asset API and returns it as
 * beans. getTemplates runs one name lookup per requested template type and turns each result row
 * into a TemplateBean. For each row it calls getPageName, which loads the site's name with
 * publication tags before asking the manager for the page name. getTemplateArguments and
 * getArguments both read asset data and pass it to extractArguments, which builds ArgumentBeans
 * from the first asset's Arguments attribute. getArguments follows a SiteEntry to its linked
 * element by calling itself once.
 */
package com.ralbevex.services.dao;

import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.asset.basic.template.ArgumentBean;
import com.ralbevex.services.beans.asset.basic.template.TemplateBean;
import com.ralbevex.services.dao.helper.Tags;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.TagsException;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateDaoImpl extends AbstractDataAccessObject implements
		TemplateDao {
	private static final String SITE_ENTRY="SiteEntry";
	private static final String ARGUMENTS = "Arguments";

	private Log templateDataServiceLog = LogFactory
			.getLog("oracle.wcsites.services.dao");
	
	/**
	 * getArguments reads only these asset types; any other type gets an empty list without a read.
	 */
	private List<String> supportedAssetTypes = Arrays.asList("Template", "CSElement", SITE_ENTRY);

	@Override
	public List<TemplateBean> getTemplates(TypeBean type, Long site,
			List<TemplateBean.Type> templateTypes) throws DataAccessException {
		List<TemplateBean> templates = new ArrayList<TemplateBean>();
		// A null type list stands for every template type.
		if (templateTypes == null)
			templateTypes = Arrays.asList(TemplateBean.Type.values());

		// Each template type is looked up on its own; a NoSuchFieldException or AssetException for
		// one type is logged and the loop goes on, so rows already added for other types stay in
		// the result.
		for (TemplateBean.Type ttype : templateTypes) {
			try {
				IAssetTypeManager atm = AssetTypeManagerFactory.getATM(getICS());
				ITemplateAssetManager tam = (ITemplateAssetManager) atm
						.locateAssetManager("Template");
				if (ttype == null)
					continue;
				// The site id is passed as text, so a null site is sent as "null".
				IList templateList = tam.listUniqueNames(type.getType(),
						type.getSubType(), String.valueOf(site),
						ttype.getCode(), null, true);
				if (templateList != null && templateList.hasData()) {
					// Each field value is moved onto a bean
					for (int i = 0; templateList.moveToRow(3,
							i + 1); i++) {
						TemplateBean template = new TemplateBean();
						template.setName(templateList.getValue("name"));
						template.setDescription(templateList
								.getValue("description"));
						template.setTname(templateList.getValue("tname"));
						// NumberUtils.toLong gives 0 for a missing or non-numeric id instead of
						// throwing.
						template.setId(new AssetIdImpl("Template", NumberUtils
								.toLong(templateList.getValue("id"))));
						boolean typeless = isTypeless(template);
						template.setTypeless(typeless);
						template.setTemplateType(ttype);
						// Typeless templates are looked up without an asset type, typed ones with
						// the requested type. getPageName runs tag calls for every row, and its
						// DataAccessException is not caught here, so it ends the whole method.
						template.setPageName(getPageName(template.getName(),
								typeless ? null : type.getType(), site));

						templates.add(template);
					}
				}
			} catch (NoSuchFieldException e) {
				String exceptionMessage = "NoSuchFieldException occurred when trying to execute the method getTemplates in the class TemplateDataServiceImpl";
				templateDataServiceLog.error(exceptionMessage, e);

			} catch (AssetException e) {
				String exceptionMessage = "AssetException occurred when trying to execute the method getTemplates in the class TemplateDataServiceImpl";
				templateDataServiceLog.error(exceptionMessage, e);

			}
		}

		return templates;
	}

	@Override
	public List<ArgumentBean> getTemplateArguments(final String templateName,
			String assetType) {
		if (dataLogger.isDebugEnabled()) {
			dataLogger.debug("getting the arguments for name: " + templateName
					+ "assetType: " + assetType);
		}
		List<ArgumentBean> templateArguments = new ArrayList<ArgumentBean>();
		try {
			// Matches templates whose name equals the given name exactly.
			Condition c = ConditionFactory.createCondition(
					"name", OpTypeEnum.EQUALS,
					templateName);
			AssetDataManager adm = new AssetDataManagerImpl(getICS());
			// If asset type is blank get all templates
			String subType = assetType != null && assetType.length() > 0 ? assetType
					: null;

			Query query = new SimpleQuery("Template",
					subType, c, null);
			// Reading all attributes makes sure the Arguments attribute comes back with the asset
			// data.
			query.getProperties().setReadAll(true);
			Iterable<AssetData> dataList = adm.read(query);
			// Only the first asset read is used, so if several templates share the name in
			// different subtypes, the rest are ignored.
			extractArguments(templateArguments, dataList);
		} catch (AssetAccessException e) {
			dataLogger.error(e);
			// A failed read gives null, while no match gives an empty list; callers must handle
			// both.
			return null;
		}
		return templateArguments;
	}
	
	@Override
	public List<ArgumentBean> getArguments(final AssetId assetId) {
		if (dataLogger.isDebugEnabled()) {
			dataLogger.debug("getting the arguments for asset : " + assetId);
		}
		List<ArgumentBean> templateArguments = new ArrayList<ArgumentBean>();
		if(!supportedAssetTypes.contains(assetId.getType())){
			return templateArguments;
		}
		
		
		try {			
			AssetDataManager adm = new AssetDataManagerImpl(getICS());
			Iterable<AssetData> dataList = adm.read(Arrays.asList(assetId));
			
			// A SiteEntry has no arguments of its own: its cselement_id attribute names the
			// element to read, and the recursive call ends after one step because that type is in
			// the supported list. An empty read or a missing attribute throws here and ends in the
			// generic catch, which returns null.
			if(SITE_ENTRY.equals(assetId.getType())){
				AssetData assetData = dataList.iterator().next();
				AttributeData attributeData = assetData.getAttributeData("cselement_id");
				return getArguments((AssetId)attributeData.getData());
			}else{
				extractArguments(templateArguments, dataList);
			}
			
		} catch (AssetAccessException e) {
			dataLogger.error(e);
			return null;
		} catch(Exception e){
			dataLogger.error(e);
			return null;
		}
		return templateArguments;
	}

	/**
	 * The Arguments attribute is a list; each entry holds a list of maps, and only the first map
	 * of an entry is read for name, description and values. Entries with an empty list are
	 * skipped. Results are appended to templateArguments in attribute order.
	 */
	@SuppressWarnings("unchecked")
	private void extractArguments(List<ArgumentBean> templateArguments,
			Iterable<AssetData> dataList) {
		// Only the first asset of the result is examined.
		if (null != dataList && dataList.iterator().hasNext()) {
			AssetData assetData = dataList.iterator().next();
			AttributeData attributeData = assetData.getAttributeData(ARGUMENTS);
			if (null != attributeData) {
				List<AttributeData> data = attributeData.getDataAsList();
				if (null != data) {

					for (AttributeData attrData : data) {
						ArgumentBean argument = new ArgumentBean();

						List<Map> arguments = attrData.getDataAsList();
						if (arguments.size() > 0) {
							Map<String, AttributeData> argumentData = arguments
									.get(0);

							String name = argumentData.get(
									"name").getData()
									.toString();
							argument.setName(name);
							String description = argumentData.get(
									"description").getData()
									.toString();

							// A blank description falls back to the argument name, e.g. name
							// "layout" with description "" gives description "layout".
							if (StringUtils.isBlank(description)) {
								description = name;
							}

							argument.setDescription(description);

							// A TreeMap keeps the values sorted by value, so "b"→"B" then "a"→"A"
							// are stored as a, b; a repeated value keeps the last description
							// read.
							Map<String, String> argumentValues = new TreeMap<String, String>();
							List<AttributeData> valueData = argumentData.get(
									"values").getDataAsList();
							if (dataLogger.isDebugEnabled()) {
								dataLogger.debug("Argument name: " + name
										+ " Description: " + description);
							}
							for (AttributeData values : valueData) {

								List<Map> valueDetails = values.getDataAsList();
								if (valueDetails.size() > 0) {
									Map<String, AttributeData> valueDetailsData = valueDetails
											.get(0);

									String value = valueDetailsData.get(
											"value").getData()
											.toString();

									String valueDescription = valueDetailsData
											.get("description")
											.getData().toString();

									argumentValues
											.put(value, valueDescription);

								} else {
									if (dataLogger.isDebugEnabled()) {
										dataLogger
												.debug("values are empty for the attributeName: "
														+ name);
									}
								}
							}
							// Values are merged into the bean's own map rather than replacing it.
							argument.getValues().putAll(argumentValues);
							templateArguments.add(argument);
						}
					}
				} else {
					if (dataLogger.isDebugEnabled())
						dataLogger.debug("argument data is empty");
				}

			} else {
				if (dataLogger.isDebugEnabled())
					dataLogger.debug("arguments attribute data is null");
			}

		}
	}

	/**
	 * Looks up the site's name by id through publication tags and passes it, with the asset type
	 * (null for typeless templates) and template name, to the Template manager. Both asset and tag
	 * failures are wrapped in DataAccessException.
	 */
	public String getPageName(String templateName, String assetType, Long site)
			throws DataAccessException {
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(getICS());
		try {
			ITemplateAssetManager tam = (ITemplateAssetManager) atm
					.locateAssetManager("Template");
			String pubName = null;
			// pubName is always null at this point, so the tag lookup always runs.
			if (StringUtils.isBlank(pubName)) {

				// Look up the site name through the publication tags
				Tags.publicationLoad(getICS(), "pub", site + "");
				Tags.publicationGet(getICS(), "pub", "name", "pubname");
				pubName = getICS().GetVar("pubname");
			}
			String pageName = tam
					.getPageName(pubName, assetType, templateName);
			return pageName;
		} catch (AssetException e) {
			throw new DataAccessException(e);
		} catch (TagsException e) {
			throw new DataAccessException(e);
		}
	}

	/**
	 * A template counts as typeless when its tname starts with "/"; a null tname counts as typed.
	 */
	private boolean isTypeless(TemplateBean template) {
		String tname = template.getTname();

		return tname != null && tname.startsWith("/");

	}

	
}
