/*
 * Turns asset requests into calls on an AssetDao and wraps data-layer failures in
 * ServiceException. newAsset builds a blank asset from a type definition and fills it from a start
 * menu item's arguments. copy and translate read an asset, load its parents and associations,
 * reset its identity fields in _copyTranslateAsset and save it as a new asset. saveAsset merges
 * incoming AttributeBeans into stored assets through normalizeData, which hands manual
 * recommendation data to _populateManualRecsData and _sortManualData. setAssetDao must run before
 * any DAO-backed method, and it also gives the DAO a reference back to this service.
 */
package com.ralbevex.services;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.AttributeDataImpl;
import com.ralbevex.assetapi.data.BlobAddressImpl;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.mda.Dimension;
import com.ralbevex.services.beans.BlobBean;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.asset.AssetSaveStatusBean;
import com.ralbevex.services.beans.asset.AttributeBean;
import com.ralbevex.services.beans.asset.basic.DimensionBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.dao.AssetDao;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.util.AssetUtil;
import com.ralbevex.services.util.RecommendationUtil;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.DimensionAssetInstance;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.StartMenuFactory;
import com.zalralix.xcelerate.site.Publication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class AssetServiceImpl extends AbstractService implements AssetService {

	/**
	 * Null until setAssetDao runs; every DAO-backed method uses it without a null check.
	 */
	private AssetDao assetDao;

	public AssetServiceImpl() {
		super();
	}

	/**
	 * Builds an unsaved asset: it picks the subtype, loads the definition, creates blank data,
	 * fills in the flex template reference and then copies the start menu item's arguments into
	 * attributes and parents.
	 */
	@SuppressWarnings("unchecked")
	public AssetData newAsset(String type, String subType,
			StartMenuBean startMenu) throws ServiceException {
		try {
			String st = subType;
			IStartMenuItem iStartMenuItem = null;
			// When a start menu is given, its item's subtype, if it has one, takes the place of
			// the subType argument. The numeric id is turned into a string with +"" for the
			// lookup.
			if (startMenu != null && startMenu.getId() != null) {
				IStartMenu iStartMenu = StartMenuFactory.make(getICS());
				iStartMenuItem = iStartMenu.getMenuItem(startMenu.getId() + "");
				if (iStartMenuItem.getAssetSubtype() != null) {
					st = iStartMenuItem.getAssetSubtype();
				}
			}
			AssetTypeDef atd = getDefinition(type, st);
			assert atd.getName() != null && atd.getName().equals(type);
			// The definition's Dimension attribute, if there is one, has its description set to
			// "Locale" before the blank asset is built from it.
			AttributeDef attributeDef = atd.getAttributeDef("Dimension", true);
			if (attributeDef != null) {
				attributeDef.setDescription("Locale");
			}
			MutableAssetData ad = (MutableAssetData) assetDao.newAsset(atd);
			// The id -1 marks the asset as not yet saved. _copyTranslateAsset uses the same
			// marker.
			ad.setAssetId(new AssetIdImpl(type, -1));

			/*
			 * Set the flextemplate id
			 */
			if (ad.getAssetTypeDef().getProperties().getIsFlexAsset()) {
				// For flex assets the subtype's own id becomes the template reference. It is
				// stored in flextemplateid, or in flexgrouptemplateid when the asset has no
				// flextemplateid data. The reference's asset type comes from the definition of
				// whichever of the two attributes was chosen.
				long assetDefintionId = AssetUtil.getSubtypeIdWithName(
						getICS(), type, st);
				AttributeDef flexAttributeDef = atd.getAttributeDef(
						"flextemplateid", true);
				AttributeData flexDefinitionData = ad.getAttributeData(
						"flextemplateid", true);
				if (flexDefinitionData == null) {
					flexDefinitionData = ad.getAttributeData(
							"flexgrouptemplateid", true);
					flexAttributeDef = atd.getAttributeDef(
							"flexgrouptemplateid", true);
				}
				// For example, a subtype whose id is 42 gives AssetIdImpl(type of the template
				// attribute, 42), which is added to that attribute's data.
				AssetId flexTemplateId = new AssetIdImpl(flexAttributeDef
						.getProperties().getAssetType(), assetDefintionId);
				flexDefinitionData.addData(flexTemplateId);

			}
			/*
			 * Lets add the parents..
			 */
			List<AssetId> immediateParents = new ArrayList<AssetId>();
			if (iStartMenuItem != null) {
				// An argument named "Attribute_x" targets attribute x. An argument named "Group_p"
				// adds a parent whose type comes from the parent definition named p and whose id
				// is the argument value. Any other name is used as it stands.
				for (IArgument argument : iStartMenuItem.getArguments().getAll()) {
					String attributeName = argument.getName();

					if (attributeName.startsWith("Attribute_")) {
						attributeName = attributeName.substring("Attribute_"
								.length());
					} else if (attributeName.startsWith("Group_")) {
						String parentAttributeName = attributeName
								.substring("Group_".length());
						for (AttributeDef parentDef : ad.getAssetTypeDef()
								.getParentDefs()) {
							if (parentDef.getName().equals(parentAttributeName)) {
								String parentType = parentDef.getProperties()
										.getAssetType();
								// The parent id is parsed from the argument value, so a
								// non-numeric value throws NumberFormatException, which the outer
								// catch wraps.
								immediateParents.add(new AssetIdImpl(
										parentType, new Long(
												argument.getValue())));
								break;
							}
						}

					}

					// Only names that match attribute data on the new asset get a value; names
					// with no match are skipped without error.
					AttributeData attributeData = ad
							.getAttributeData(attributeName);
					if (attributeData != null) {
						// A Dimension argument holds an id. The dimension asset is loaded and the
						// object is added in place of the raw string.
						if (attributeName.equalsIgnoreCase("Dimension")) {
							IAsset dim = (IAsset) DimensionAssetInstance
									.Load(getICS(), Long.parseLong(argument
											.getValue()), null, false,
											"Dimension");
							attributeData.addData(dim);
						} else {
							attributeData.addData(argument.getValue());
						}
					}
				}
			}
			// Parents are always set, even to an empty list, so the asset holds exactly the
			// parents taken from "Group_" arguments.
			ad.setParents(immediateParents);
			return ad;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Pass-through: the collector receives whatever messages the DAO reports, and only
	 * DataAccessException is wrapped.
	 */
	public boolean delete(AssetId assetId, MessageCollectors.DeleteAssetsMessageCollector collector) throws ServiceException {
		try {
			return assetDao.delete(assetId, collector);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	public List<AssetId> delete(List<AssetId> assetIds, MessageCollectors.DeleteAssetsMessageCollector collector) throws ServiceException {
		try {
			return assetDao.delete(assetIds, collector);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	public List<AssetId> removeReferences(AssetId assetId, List<AssetId> refAssetIds, MessageCollectors.RemoveReferenceMessageCollector collector) throws ServiceException {
		try {
			return assetDao.removeReferences(assetId, refAssetIds, collector);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public AssetSaveStatusBean save(AssetData assetdata, MessageCollectors.SaveAssetsMessageCollector collector) throws ServiceException {
		try {
			AssetSaveStatusBean status = assetDao.save(assetdata, collector);
			return status;
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public List<SiteBean> getSitesInWhichEnabled(String assetType) throws ServiceException {
		try {

			// Two layers: an AssetException from looking up the logged-in user is wrapped with no
			// message, while a DataAccessException from the DAO gets a descriptive one.
			try {
				return assetDao.getSitesInWhichEnabled(GenericUtil.getLoggedInUserName(getICS()), assetType);
			} catch (AssetException e) {
				throw new ServiceException(e);
			}

		} catch (DataAccessException e) {
			throw new ServiceException(
					"Unable to get sites in which asset type is enabled in AssetServiceImpl", e);
		}
	}

	@Override
	public List<SiteBean> getSitesInWhichShared(AssetId assetId) throws ServiceException {
		try {
			return assetDao.getSitesInWhichShared(assetId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Intersects the sites enabled for each asset's type. For example, types enabled in sites
	 * {1,2,3}, {2,3} and {3} give {3}. Matching uses SiteBean equality, and one lookup runs per id
	 * even when types repeat.
	 */
	public List<SiteBean> getCommonEnabledSites(List<AssetId> assetIds) throws ServiceException {

		List<SiteBean> commonSites = new ArrayList<SiteBean>();
		List<SiteBean> availableSites = new ArrayList<SiteBean>();

		// An empty id list skips both steps and returns an empty list.
		if (assetIds.size() > 0) {
			commonSites = getSitesInWhichEnabled(assetIds.get(0).getType());
		}

		for (int i = 1; i < assetIds.size(); i++) {
			availableSites = getSitesInWhichEnabled(assetIds.get(i).getType());
			commonSites = (List<SiteBean>) CollectionUtils.intersection(availableSites, commonSites);
		}

		return commonSites;
	}

	/**
	 * Same intersection as getCommonEnabledSites, but over the sites each individual asset is
	 * shared to.
	 */
	public List<SiteBean> getCommonSharedSites(List<AssetId> assetIds) throws ServiceException {

		List<SiteBean> commonSites = new ArrayList<SiteBean>();
		List<SiteBean> availableSites = new ArrayList<SiteBean>();

		if (assetIds.size() > 0) {
			commonSites = getSitesInWhichShared(assetIds.get(0));
		}

		for (int i = 1; i < assetIds.size(); i++) {
			availableSites = getSitesInWhichShared(assetIds.get(i));
			commonSites = (List<SiteBean>) CollectionUtils.intersection(availableSites, commonSites);
		}

		return commonSites;
	}

	public Boolean share(AssetId assetId, List<Long> sites) throws ServiceException {
		try {
			return assetDao.share(assetId, sites);
		} catch (DataAccessException e) {
			throw new ServiceException("Unable to get share assets in AssetServiceImpl", e);
		}
	}

	@Override
	public AssetTypeDef getDefinition(String type, String subType) throws ServiceException {
		try {
			return assetDao.getDefinition(type, subType);
		} catch (DataAccessException e) {
			throw new ServiceException(
					"Unable to load asset type definition in AssetServiceImpl",
					e);
		}
	}

	/**
	 * Turns assetData into a new asset in place and saves it. The id becomes -1, the dates and
	 * fw_uid are cleared, the name and creator are replaced and the status is set to "PL". A
	 * non-null dim sets the locale. Otherwise the dimension parents are emptied and the site list
	 * is reduced to the current site.
	 */
	private AssetSaveStatusBean _copyTranslateAsset(AssetData assetData, String newAssetName, Dimension dim,
			MessageCollectors.SaveAssetsMessageCollector collector) throws ServiceException {

		assetData.getAssetTypeDef();
		// id, name, createdby and status are set directly, so those attributes must exist. The
		// others go through resetAttribute, which skips missing ones.
		assetData.getAttributeData("id", true).setData(-1L);
		resetAttribute(assetData, "createddate", "");
		resetAttribute(assetData, "fw_uid", "");

		assetData.getAttributeData("name", true).setData(newAssetName);
		try {
			assetData.getAttributeData("createdby", true).setData(
					GenericUtil.getLoggedInUserName(getICS()));
		} catch (AssetException e) {
			throw new ServiceException(e);
		}
		assetData.getAttributeData("status", true).setData("PL");

		resetAttribute(assetData, "updateddate", "");
		// The asset id keeps its type but takes the same -1 marker as the id attribute.
		assetData.setAssetId(new AssetIdImpl(assetData.getAssetId().getType(), -1));
		
		// For Page assets the three SPT attributes are cleared with null rather than an empty
		// string.
		if ("Page".equals(assetData.getAssetId().getType())) {
			resetAttribute(assetData, "SPTNCode", null);
			resetAttribute(assetData, "SPTParent", null);
			resetAttribute(assetData, "SPTRank", null);
		}

		
		if (dim != null) {
			AssetUtil.setAttributeData(assetData, "Dimension", true, dim);
		} else {
			AssetUtil.setAttributeData(assetData, "Dimension-parent", true,
					new HashSet<AssetId>());
			// The current site comes from the "pubid" session variable, and its name becomes the
			// only Publist entry.
			Publication p = Publication.Load(getICS(), "id", getICS()
					.GetSSVar("pubid"));

			assetData.getAttributeData("Publist").setDataAsList(
					Arrays.asList(new String[] { p.GetName() }));
		}

		// Goes through this.save and then the DAO, so save messages land in the caller's
		// collector.
		AssetSaveStatusBean status = this.save(assetData, collector);
		if (status.isSuccess()) {
			return status;
		} else {
			// On failure the DAO's status is dropped and a default-constructed bean is returned.
			// Details stay only in the collector.
			return new AssetSaveStatusBean();
		}
	}

	/**
	 * Sets an attribute to defaultValue only if the asset has that attribute, so types without it
	 * pass without error.
	 */
	private void resetAttribute(AssetData assetData, String attributeName, String defaultValue) {
		AttributeData attributeData = assetData.getAttributeData(
				attributeName, true);
		if (attributeData != null) {
			attributeData.setData(defaultValue);
		}
	}

	/**
	 * True only when the string form of the Dimension data contains a colon; for example "a:b"
	 * counts and "ab" does not. The attribute and its data must be non-null.
	 */
	private boolean hasLocale(AssetData assetData) throws ServiceException {
		AttributeData attrData = assetData.getAttributeData("Dimension", true);

		int colon = attrData.getData().toString().indexOf(":");
		if (colon == -1) {
			return false;
		}
		return true;
	}

	private com.ralbevex.mda.Dimension getDimension(AssetData assetData, DimensionBean dimension) throws ServiceException {
		com.ralbevex.mda.Dimension dim = null;
		String field = null;
		String fieldValue = null;
		// A name takes precedence over an id. A negative id with no name returns null with no
		// lookup, and an id of 0 is looked up.
		if (dimension.getName() != null) {
			field = "name";
			fieldValue = dimension.getName();
		} else if (dimension.getId().getId() < 0) {
			return dim;
		} else {
			field = "id";
			fieldValue = dimension.getId().getId() + "";
		}
		if (field != null && fieldValue != null) {
			FTValList args = new FTValList();
			args.setValString("NAME", "assetName");
			args.setValString("TYPE", "Dimension");
			args.setValString("FIELD", field);
			args.setValString("VALUE", fieldValue);
			// The tag stores the loaded asset under the NAME value, and GetObj reads it back under
			// that same key, so the two strings must match.
			getICS().runTag("ASSET.LOAD", args);
			dim = (com.ralbevex.mda.Dimension) getICS().GetObj("assetName");
			if (dim == null) {
				logger.error("No Dimension object is found for dimension: " + field + "  " + fieldValue);
				throw new ServiceException("No Dimension object is found for dimension: " + field + "  " + fieldValue);
			}
		}
		return dim;
	}

	@Override
	public List<AssetId> getReferences(AssetId assetId) throws ServiceException {
		try {
			return assetDao.getReferences(assetId);
		} catch (DataAccessException e) {
			throw new ServiceException(
					"Unable to load referring assets data in AssetServiceImpl",
					e);
		}
	}
	
	public List<String> getSubtypes(String type, Long site) throws ServiceException {
		try {
			return assetDao.getSubTypes(type, site);
		} catch (DataAccessException e) {
			throw new ServiceException("Unable to get sub types in AssetServiceImpl", e);
		}
	}
	
	/**
	 * Makes a translated copy. The checks run in order: id, then a read, then name, dimension and
	 * source locale. After that the dimension is resolved, parents and associations are fetched,
	 * and the copy is saved with the new dimension.
	 */
	public AssetSaveStatusBean translate(AssetId assetId, String targetName, DimensionBean dimension,
			MessageCollectors.SaveAssetsMessageCollector collector) throws ServiceException {
		if (assetId == null) {
			throw new ServiceException("invalid asset id or type");
		}
		// The read happens before the name and dimension checks, so the DAO is consulted even when
		// those later checks fail.
		AssetData source = read(assetId);

		if (targetName == null) {
			throw new ServiceException("invalid asset name : " + targetName);
		}

		// getId() must be non-null. Id 0 is rejected here, and so is a negative id with no name,
		// since getDimension could not resolve a dimension from it.
		if (dimension == null || dimension.getId().getId() == 0
				|| (dimension.getName() == null && dimension.getId().getId() < 0)) {
			throw new ServiceException("invalid dimension: " + dimension);
		}

		if (!this.hasLocale(source)) {
			logger.error("Locale is not set for asset id : " + source.getAssetId().getId() + " asset type :" + source.getAssetId().getType());
			throw new ServiceException("Locale is not set for asset id : " + source.getAssetId().getId() + " asset type :" + source.getAssetId().getType());
		}

		AssetSaveStatusBean ret = new AssetSaveStatusBean();
		com.ralbevex.mda.Dimension dim = getDimension(source, dimension);
		try {
			try {
				// Return values are discarded. Parents and every association the type defines are
				// fetched on source before it is modified and saved.
				source.getImmediateParents();
			} catch (AssetAccessException e1) {
				logger.error("Exception occured when trying to get parent data", e1);
				throw new ServiceException(e1);
			}
			List<AssetAssociationDef> associationDefs = source.getAssetTypeDef().getAssociations();
			for (AssetAssociationDef association : associationDefs) {
				source.getAssociatedAssets(association.getName());
			}
			ret = _copyTranslateAsset(source, targetName, dim, collector);
		} catch (ServiceException e) {
			logger.error("Exception occured when trying to execute translate method from AssetServiceImpl", e);
			// The exception thrown here carries no message or cause, so the original is only
			// visible in the log line above.
			throw new ServiceException();
		}
		return ret;
	}

	/**
	 * Merges each bean's attributes into its stored asset and saves it. The returned list holds
	 * beans whose asset was missing, had a non-positive id or hit a DataAccessException. Beans
	 * with no attributes are skipped and not listed.
	 */
	private List<AssetBean> saveAsset(List<AssetBean> assets, MessageCollectors.SaveAssetsMessageCollector collector) throws ServiceException {

		List<AssetBean> unchangedAssets = new ArrayList<AssetBean>();

		for (AssetBean asset : assets) {
			try {
				AssetId assetId = asset.getId();

				// If there is no attribute data don't try to save the
				// information.

				if (asset.getAttributes().isEmpty()) {
					logger.debug("Attribute data is empty for asset: " + assetId);
					continue;
				}


				MutableAssetData assetData = (MutableAssetData) assetDao.read(assetId);
				// Only assets that exist and have a positive id are merged; any other bean is
				// reported back as unchanged.
				if (assetData != null && assetData.getAssetId().getId() > 0){
					List<AttributeBean> insiteAttributes = asset.getAttributes();
				for (AttributeBean insiteAttribute : insiteAttributes) {
					String attributeName = insiteAttribute.getName();
					if (logger.isDebugEnabled()) {
						logger.debug("Attribute Name : " + attributeName);
					}

					// Associations replace the currently associated assets

					if (attributeName.startsWith("Association-")) {
						// "Association-named:x" replaces association x; for example
						// "Association-named:related" targets "related". Any other "Association-"
						// name targets the "-" association.
						if (attributeName.startsWith("Association-named:")) {
							String associationName = attributeName
									.substring(attributeName.indexOf(":") + 1);
							List<AssetId> associatedAssets = assetData.getAssociatedAssets(associationName);
							associatedAssets.clear();
							assetData.addAssociation(associationName, AssetUtil.toAssetId(insiteAttribute.getData()));
							continue;
						}
						List<AssetId> associatedAssets = assetData.getAssociatedAssets("-");
						associatedAssets.clear();
						assetData.addAssociation("-", AssetUtil.toAssetId(insiteAttribute.getData()));
						continue;
					} 

					// A "Attribute_" prefix is stripped and the definition is found with the
					// two-argument lookup. A missing attribute throws NullPointerException, which
					// is not caught here.
					boolean isUserAttribute = attributeName.startsWith("Attribute_");
					AttributeDef attributeDef = null;
					if (isUserAttribute) {

						attributeName = attributeName.substring("Attribute_".length());
						attributeDef = assetData.getAttributeData(attributeName, false).getAttributeDef();
					} else {
						attributeDef = assetData.getAttributeData(attributeName).getAttributeDef();
					}

					AttributeData attributeData = assetData.getAttributeData(attributeName);
					try {
						// The normalized list replaces the whole value; it is null when the
						// incoming data is null. Any failure becomes a ServiceException that stops
						// the whole loop, not just this asset.
						attributeData.setDataAsList(normalizeData(attributeDef, attributeData, insiteAttribute));
					} catch (Exception e) {
						throw new ServiceException(e);
					}
				}
				// The save status is ignored; results reach the caller only through the collector.
				assetDao.save(assetData, collector);
				} else {
					unchangedAssets.add(asset);
				}
			} catch (DataAccessException e) {
				// A read or save failure marks this bean unchanged, and the loop moves on to the
				// next bean.
				unchangedAssets.add(asset);
				logger.error(e);
			}
		}

		return unchangedAssets;
	}


	/**
	* 
	* Normalize the incoming Insite's data and preserve the current data if there is no incoming data, if user is not allowed to overwrite the data
	* 
	* @param attributeDef
	* @param attributeData
	* @param insiteAttribute
	* @return the normalized data, or null if there is no incoming data
	* @throws Exception 
	*/
	private List normalizeData(AttributeDef attributeDef, AttributeData attributeData, AttributeBean insiteAttribute) throws Exception{
		// Incoming values line up by position with the stored list: index i of the input maps to
		// index i of the stored data.
		List<Object> listData = insiteAttribute.getData();
		
		//return if data is null
		if (listData == null) {
			logger.error("data is null");
			return null;
		}
		//manual rec
		boolean isManualRecs = "Manualrecs".equals(attributeDef.getName());	
		if(isManualRecs){
			if(logger.isDebugEnabled()){
				logger.debug("Populating Maual Recs");
			}
		        return _populateManualRecsData(attributeData, insiteAttribute);
		}
		
		// These three flags pick the branch for each value. Dimension attributes add nothing, so
		// their positions are dropped from the result.
		boolean assetAttribute = AssetUtil.isAssetType(attributeDef.getType());
		boolean dimensionAttribute = AssetUtil.isDimensionAttribute(attributeDef.getName());
		boolean fileAttribute = AssetUtil.isBinaryType(attributeDef.getType());
		List normalizeddata = new LinkedList();
		int index = 0;
		
		// Number of stored values, 0 when there are none. A position can keep its old value only
		// below this count.
		int attributedataLength = attributeData.getDataAsList() != null ? attributeData.getDataAsList().size() : 0;
			
		for (Object data : listData) { 
			// A position keeps its stored value only when overwriting is not allowed, the incoming
			// value is null or the text "null", and a stored value exists there. For example,
			// stored [a,b,c] with input [null,x] gives [a,x] here, and the tail step below then
			// adds c.
			boolean donotOverwrite = !insiteAttribute.canOverwriteData() && (data == null || "null".equals(data.toString())) && attributedataLength > index;  //if Overwriting is not permitted and if incoming data is null (on purpose)
			
			if (logger.isDebugEnabled()) {
				logger.debug("Overwrite Flag" + donotOverwrite + "  Index:  " + index);
			}
			
			//asset attributes
			if (assetAttribute) {
				if(donotOverwrite){
					normalizeddata.add(attributeData.getDataAsList().get(index));
					
				}else{
					// Asset ids are parsed from strings. A null parse result is dropped, so the
					// output can be shorter than the input even though index still advances.
					AssetId assetId = AssetUtil.toAssetId((String) data);
					if(assetId != null){
					normalizeddata.add(assetId);
					}	
				}
			
			}else{
				
			//dimension attributes
			if (dimensionAttribute) {
				//not being supported in Insite and hence this block
				logger.error("Dimension is not supported in Insite mode");
			}
			//file attributes
			else if (fileAttribute) {
				
				if(donotOverwrite){
					normalizeddata.add(attributeData.getDataAsList().get(index));
				}else{
	
				// A BlobBean with a blobId keeps every stored blob whose address identifier
				// matches; none matching adds nothing. A temp object id plus a filename builds a
				// blob addressed by that id. Otherwise a blob is built from the bean's bytes.
				if (data instanceof BlobBean) {
					BlobBean blobData = (BlobBean) data;
					String filename = blobData.getFilename();
					String blobId = blobData.getBlobId();
					if (blobId != null) {

						for (Object attrData : attributeData.getDataAsList()) {
							BlobObject blob = (BlobObject) attrData;
							if (blob.getBlobAddress() != null && blob.getBlobAddress().getIdentifier().toString().equals(blobId)) {
								normalizeddata.add(attrData);
							}
						}
					}
					else if (blobData.getTempObjectId() != null && filename != null) {
						BlobAddressImpl blobAddress = new BlobAddressImpl("TempObjects", "id", blobData.getTempObjectId(), "urldata");
						normalizeddata.add(new BlobObjectImpl(filename, Utilities.getBLOBDir(filename), null, blobAddress, false));
					} else {
						normalizeddata.add(new BlobObjectImpl(filename, Utilities.getBLOBDir(filename), blobData.getBytes()));
					}
				} else {
					// A value that is not a BlobBean becomes an unnamed blob of its string's
					// bytes.
					normalizeddata.add(new BlobObjectImpl(null, null, data.toString().getBytes()));
				}			
				}
			} else {
				if(donotOverwrite){
					normalizeddata.add(attributeData.getDataAsList().get(index)); 
				}else if (AttributeTypeEnum.DATE.equals(attributeDef.getType())) {
					// Date values must be strings. A value with no "." gets ".000" appended, and
					// one that already has a dot is kept as it is.
					String date = (String)data;
					if(date.indexOf(".") < 0){
						data = date + ".000";
					}
					normalizeddata.add(data);
				} else {
					// Any other type is stored as its string form.
					normalizeddata.add(data != null ? data.toString() : null);
				}
			}
		}
			
			// Advances for every incoming value, including dropped ones, so the index always
			// tracks the input position.
			index++;
		}
		
		//apply old data if (a) data canot be overwritten and (b) and old data was larger in length than new data coming in
		if(!insiteAttribute.canOverwriteData() && attributedataLength > normalizeddata.size()){
			// When overwriting is not allowed, stored values past the input's length are kept.
			// With stored [a,b,c] and input [null,x], i runs from 2 and appends c, giving [a,x,c].
			for(int i= listData.size(); i<attributedataLength; i++)
				normalizeddata.add(attributeData.getDataAsList().get(i));
		}
		
		return normalizeddata;
	}
	
	/**
	 * Builds manual recommendation maps from incoming asset id strings, using the same keep-old
	 * rule as normalizeData. Each map holds assetid, assettype, confidence and bucket entries.
	 */
	private List<Map> _populateManualRecsData (AttributeData attributeData, AttributeBean insiteAttributeData) throws Exception{
		
		List<Object> assetIds = insiteAttributeData.getData();
		
		List<Map> manualRecs = new LinkedList<Map>();
		int attributedataLength;
		int index = 0;
		// Stored recommendations are sorted first, in reverse of ManualRecData's natural order, so
		// that index i of the input lines up with the stored entry ranked i.
		List dataList = _sortManualData((List) attributeData.getDataAsList());
		attributedataLength = dataList != null ? dataList.size() : 0;
		
		//create attribute defs, these would be common for all the manual recs data
		try{

		    AttributeDefImpl assetIdAttributeDef =new AttributeDefImpl("assetid",AttributeTypeEnum.ASSET);
		    AttributeDefImpl assetTypeAttributeDef =new AttributeDefImpl("assettype",AttributeTypeEnum.STRING);
		    AttributeDefImpl confidenceAttributeDef =new AttributeDefImpl("confidence",AttributeTypeEnum.STRING);
		    AttributeDefImpl bucketAttributeDef =new AttributeDefImpl("bucket",AttributeTypeEnum.STRING);
		    
		    
		// Each incoming value is either kept from the stored list or turned into a new
		// recommendation ranked by its position.
		for (Object data : assetIds) {

			//new data is ranked by its position, old data keeps its ranking
			
			boolean donotOverwrite = !insiteAttributeData.canOverwriteData() && (data == null || "null".equals(data.toString())) && attributedataLength > index;  //if Overwriting is not permitted and if incoming data is null (on purpose)
			if(logger.isDebugEnabled()){
			logger.debug("Overwrite Flag" + donotOverwrite + "  Index:  " + index);
			}
			
			// Same condition as normalizeData: overwriting not allowed, incoming value null or
			// "null", and a stored entry at this index.
			if(donotOverwrite){
				manualRecs.add( (Map) dataList.get(index));
				
			}else{
			
				AssetId assetId = AssetUtil.toAssetId((String) data);

				if(assetId != null){
				    // Confidence drops by 0.01 per position: index 0 gives 1.0 and index 3 gives
				    // about 0.97. Kept positions count too, and index 100 gives about 0.0.
				    Double confidence = 1.0 - 0.01 * index;
					//create attribute data for each asset
				    AttributeDataImpl assetIdAttr = new AttributeDataImpl(assetIdAttributeDef,"assetid",AttributeTypeEnum.ASSET,assetId);
				    // The bucket always starts empty. A null parse result skips the entry but
				    // still advances the index.
				    AttributeDataImpl assetTypeAttr = new AttributeDataImpl(assetTypeAttributeDef,"assettype",AttributeTypeEnum.STRING,assetId.getType());
				    AttributeDataImpl confidenceAttr = new AttributeDataImpl(confidenceAttributeDef,"confidence",AttributeTypeEnum.LONG,confidence);
				    AttributeDataImpl bucketAttr = new AttributeDataImpl (bucketAttributeDef,"bucket",AttributeTypeEnum.STRING,"");
					
				    Map manualRecMap = new HashMap();
				    manualRecMap.put("assetid",assetIdAttr);
				    manualRecMap.put("assettype",assetTypeAttr);
				    manualRecMap.put("confidence",confidenceAttr);
				    manualRecMap.put("bucket",bucketAttr);
				    manualRecs.add(manualRecMap);
				}	
			}
			index ++;
		}
		} catch  (Exception e) {
			// The failure is logged with its text and replaced by a plain Exception with no cause,
			// which saveAsset then wraps.
			logger.error("Exception in converting Manual rec data" + e);
			throw new Exception();
		}

		//copy unchanged manual rec data back into manual recs list if old data is larger in size
		if(!insiteAttributeData.canOverwriteData() && attributedataLength > manualRecs.size()){
			// Unlike normalizeData, copying starts at the output's current size. For example, 2
			// outputs against 5 stored entries append stored entries 2, 3 and 4.
			for (int i = manualRecs.size(); i< attributedataLength; i++){
				manualRecs.add( (Map) dataList.get(i));
			}
		}
		return manualRecs;
	}
	
	
	
	/**
	 * Reads each stored map into a ManualRecData, sorts them and rebuilds maps with the same four
	 * keys. A null input gives an empty list.
	 */
	private List<Map<String, AttributeData>> _sortManualData(List<Map<String, AttributeData>> data) throws ServiceException{
		
		List<RecommendationUtil.ManualRecData> manualRecs = new ArrayList<RecommendationUtil.ManualRecData>();
		List<Map<String, AttributeData>> sortedMap = new ArrayList<Map<String,AttributeData>>();
		if(data != null){
			for(Map<String, AttributeData> manualRecMap : data){
				AssetId assetId;
				try{
					AttributeData assetIdData = manualRecMap.get("assetid");
					AttributeData assetTypeData = manualRecMap.get("assettype");
					AttributeData confidenceData = manualRecMap.get("confidence");
					AttributeData bucketData = manualRecMap.get("bucket");
					
					assetId = (AssetId) assetIdData.getData();
					// assettype must hold a String and confidence a Double; anything else becomes
					// a ServiceException. A missing bucket becomes "".
					RecommendationUtil.ManualRecData manualRec = new RecommendationUtil.ManualRecData((String)assetTypeData.getData(), assetId,((bucketData != null) ? (String) bucketData.getData() : ""),(Double) confidenceData.getData());
					manualRecs.add(manualRec);
				}catch(Exception e){
					throw new ServiceException(e);
				}
				
			}
			
			// Reverse natural order of ManualRecData; the ordering itself is defined in
			// RecommendationUtil.
			Collections.sort(manualRecs, Collections.reverseOrder());
			
		    AttributeDefImpl assetIdAttributeDef =new AttributeDefImpl("assetid",AttributeTypeEnum.ASSET);
		    AttributeDefImpl assetTypeAttributeDef =new AttributeDefImpl("assettype",AttributeTypeEnum.STRING);
		    AttributeDefImpl confidenceAttributeDef =new AttributeDefImpl("confidence",AttributeTypeEnum.LONG);
		    AttributeDefImpl bucketAttributeDef =new AttributeDefImpl("bucket",AttributeTypeEnum.STRING);
			
			// Fresh AttributeData objects are built for each entry, so the returned maps do not
			// share objects with the input maps.
			for (RecommendationUtil.ManualRecData manualRecData : manualRecs){
				Map<String, AttributeData> manualRecMap = new HashMap<String, AttributeData>();
				
				AttributeDataImpl assetIdAttr = new AttributeDataImpl(assetIdAttributeDef,"assetid",AttributeTypeEnum.ASSET,manualRecData.getAssetId());
			    AttributeDataImpl assetTypeAttr = new AttributeDataImpl(assetTypeAttributeDef,"assettype",AttributeTypeEnum.STRING,manualRecData.getAsseType());
			    AttributeDataImpl confidenceAttr = new AttributeDataImpl(confidenceAttributeDef,"confidence",AttributeTypeEnum.LONG,manualRecData.getConfidence());
			    AttributeDataImpl bucketAttr = new AttributeDataImpl (bucketAttributeDef,"bucket",AttributeTypeEnum.STRING,manualRecData.getBucket());
				
				manualRecMap.put("assetid", assetIdAttr);
				manualRecMap.put("assettype", assetTypeAttr);
				manualRecMap.put("confidence", confidenceAttr);
				manualRecMap.put("bucket", bucketAttr);
				sortedMap.add(manualRecMap);
			}
		}
		return sortedMap;
	}

	@Override
	public boolean existsInSite(AssetId assetId, long siteId) throws ServiceException {
	    try {
		// Asks the asset API helper directly rather than going through the DAO.
		return com.ralbevex.assetapi.util.AssetUtil.isAssetInSite(getICS(), assetId, siteId);
	    } catch (AssetAccessException e) {
		throw new ServiceException(e);
	    }
	}

	@Override
	public boolean exists(AssetId assetId) throws ServiceException {
		try {
			return assetDao.exists(assetId);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Returns one entry per id, in order, with null for ids that do not exist. A null fieldNames
	 * reads every field. Otherwise "status" is always added and duplicates collapse, so [name,
	 * status] gives {name, status}.
	 */
	private List<AssetData> readAsset(List<AssetId> assetIds, List<String> fieldNames) throws ServiceException {
		List<AssetData> assetDatas = new ArrayList<AssetData>();
		try {
			for (AssetId assetId : assetIds) {
				Set<String> fields = new HashSet<String>();
				fields.addAll(GenericUtil.emptyIfNull(fieldNames));
				fields.add("status");
				AssetData assetData = null;
				// Each id costs an existence check before the read.
				if (exists(assetId)) {
					assetData = (fieldNames == null) ? assetDao.read(assetId)
							: assetDao.read(assetId, new ArrayList<String>(fields));
				}
				assetDatas.add(assetData);
			}
			return assetDatas;
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public AssetData read(AssetId assetId, List<String> fieldNames)
			throws ServiceException {

		// Returns null when the asset does not exist.
		return readAsset(Collections.singletonList(assetId), fieldNames).get(0);
	}
	
	@Override
	public AssetData read(AssetId assetId) throws ServiceException {

		return readAsset(Collections.singletonList(assetId), null).get(0);
	}
	
	public List<AssetData> read(List<AssetId> assetIds) throws ServiceException{
		return readAsset(assetIds, null);
	}

	/**
	 * Copies an asset under a new name in the current site. It returns null when the source does
	 * not exist, and otherwise returns the status from _copyTranslateAsset.
	 */
	public AssetSaveStatusBean copy(AssetId assetId, String assetName,
			MessageCollectors.SaveAssetsMessageCollector collector) throws ServiceException {
		if (assetId == null) {
			throw new ServiceException("invalid asset id or type");
		}

		if (assetName == null) {
			throw new ServiceException("invalid asset name");
		}

		AssetSaveStatusBean ret = null;
		// Parents and all associations are fetched before the copy is modified and saved, just as
		// in translate.
		AssetData assetData = read(assetId);
		if (assetData != null) {
			try {
				assetData.getImmediateParents();
			} catch (AssetAccessException e1) {
				logger.error("Exception occured when trying to get parent data", e1);
				throw new ServiceException(e1);
			}
			List<AssetAssociationDef> associationDefs = assetData.getAssetTypeDef().getAssociations();
			for (AssetAssociationDef association : associationDefs) {
				assetData.getAssociatedAssets(association.getName());
			}
			// A null dim clears the dimension parents and sets the site list to the current site
			// alone.
			ret = _copyTranslateAsset(assetData, assetName, null, collector);
		}
		return ret;
	}

	/**
	 * @return the assetDao
	 */
	public AssetDao getAssetDao() {
		return assetDao;
	}

	/**
	 * @param assetDao
	 *            the assetDao to set
	 */
	public void setAssetDao(AssetDao assetDao) {
		// The DAO is given this service right after assignment. A null argument fails with
		// NullPointerException on the next line.
		this.assetDao = assetDao;
		this.assetDao.setService(this);
	}

	private static final double CONFIDENCE_INCREMENT = 0.01;

}
