/*
 * Persists edits made in context on rendered pages. Slot beans become Slot assets, which are
 * voided or saved in bulk. InsiteData attribute edits are checked for edit and checkout
 * permission, merged into the stored asset data through normalizeData, and saved through the asset
 * service. normalizeData converts incoming values by attribute type and keeps stored values where
 * a null arrives and overwriting is off; manual recommendations are rebuilt as ordered maps of
 * assetid, assettype, confidence and bucket. For uploads, getUploadToken packs the session user
 * and session id into an encoded token that validateUploadToken later checks, before
 * uploadToTempObjects borrows that identity to store a file as a temp object.
 */
package com.ralbevex.ui.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.AttributeDataImpl;
import com.ralbevex.assetapi.data.BlobAddressImpl;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.composition.slots.Slot;
import com.ralbevex.composition.slots.SlotBean;
import com.ralbevex.composition.slots.SlotsManager;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.AuthorizationService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.VersioningService;
import com.ralbevex.services.beans.ServiceResponse;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.asset.AssetSaveStatusBean;
import com.ralbevex.services.beans.asset.PermissionBean;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.asset.authorization.VersioningAuthorizationBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.ui.beans.InsiteAttributeData;
import com.ralbevex.services.ui.beans.InsiteData;
import com.ralbevex.services.util.AssetUtil;
import com.ralbevex.services.util.RecommendationUtil;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.ralbevex.util.BlobUtil;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.Base64;
import com.zalralix.framework.objects.ObjectCatalog;
import com.zalralix.gator.interfaces.RepresentationException;
import com.zalralix.gator.nvobject.NVObject;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.RuleSetDefFactory;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.ITempObjects;
import com.zalralix.xcelerate.interfaces.TempObjectsFactory;
import com.zalralix.xcelerate.util.ConverterUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import oracle.sites.nio.nioPath;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InsiteUtil {
	
	/**
	 * Separates the three name=value segments inside an upload token; validateUploadToken skips
	 * past it with a hard-coded length of 3.
	 */
	private static final String DELIMITER = "_:_";
	/**
	 * Placed in the currentUserPassword session variable whenever the token's user identity is
	 * applied to the session.
	 */
	private static final String TEMP_PASSWORD = "tempPassword";
	private static final String EQUALDELIMITER = "=";
	/**
	 * Step between manual recommendation confidences: the entry at incoming position i gets 1 -
	 * 0.01 * i, so position 0 gets 1.0 and position 1 gets 0.99.
	 */
	private static final double CONFIDENCE_INCREMENT = 0.01;
	private static final Log log = LogFactory.getLog("oracle.wcsites.services.dao");
	/**
	 * Asset type and folder that hold uploaded files as temp objects; gathered uploads resolve
	 * their doc base from it.
	 */
	private static final String TEMPOBJECTSFOLDER = "TempObjects";
	
	/**
	 * Username and user id read from a validated upload token, which callers copy into the session
	 * variables.
	 */
	private static final class UploadTokenInfo {
		private final String username;
		private final String userId;
		
		private UploadTokenInfo(final String username, final String userId) {
			this.username = username;
			this.userId = userId;
		}
	};
	
	/**
	 * Converts every bean with convertSlotBeanToSlot before any Void or saveAll call is made, so a
	 * bean that fails to load stops the batch before those calls. Void-status slots are voided one
	 * at a time and the rest go to one saveAll. A null or empty list returns a response with no
	 * status set, and an AssetException is wrapped, logged and rethrown.
	 */
	public static ServiceResponse saveSlots(final ICS ics, final List<SlotBean> slotBeans) throws ServiceException {
		final ServiceResponse resp = new ServiceResponse();
		if (CollectionUtils.isNotEmpty(slotBeans)) {
			try {
				final IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
				final SlotsManager manager = (SlotsManager) atm.locateAssetManager("Slots");
				final List<ComplexAsset> slots = new ArrayList<ComplexAsset>();
				final List<ComplexAsset> deleteSlots = new ArrayList<ComplexAsset>();
				for (final SlotBean slotBean : slotBeans) {
					final Slot slot = convertSlotBeanToSlot(manager, slotBean);
					// Splits the batch: beans carrying the VOID status code are collected for
					// voiding and all others for the bulk save.
					if (StringUtils.equals(slotBean.getStatus(), AssetBean.Status.VOID.getCode())) {
						deleteSlots.add(slot);
					} else {
						slots.add(slot);
					}
				}
				if(CollectionUtils.isNotEmpty(deleteSlots)) {
					for (final ComplexAsset slot : deleteSlots){
						slot.Void(ics);
					}
				}

				// Only non-void slots reach saveAll, and the call is skipped when every bean was
				// voided.
				if (CollectionUtils.isNotEmpty(slots)) {
					manager.saveAll(slots.toArray(new ComplexAsset[slots.size()]));
				}
				resp.setStatus(ServiceResponse.Status.SUCCESS);
			} catch (AssetException e) {
				final ServiceException se = new ServiceException(
						"Exception occurred when trying to execute the method saveSlots in the class InsiteDataServiceImpl", e);
				log.error(se);
				throw se;
			}
		}
		return resp;
	}
	
	/**
	 * Save Insite data
	 * 
	 * @param ics
	 * @param insiteData
	 * @param refreshKeys
	 * @param collector
	 * @throws ServiceException
	 */
	public static ServiceResponse saveInsiteData(final ICS ics, final List<InsiteData> insiteData,final List<String> refreshKeys,
			final MessageCollectors.SaveAssetsMessageCollector collector) throws ServiceException {
		// Delegates unchanged; saveAsset appends to refreshKeys in place and returns null when ics
		// is null or the list is empty.
		return saveAsset(ics, insiteData, refreshKeys,collector);
	}
	
	/**
	 * Convert Slot bean to slot.
	 * 
	 * @param manager
	 * @param slotBean
	 */
	private static Slot convertSlotBeanToSlot(final SlotsManager manager, final SlotBean slotBean) throws AssetException {

		// A slot id of 1 or more loads that existing slot; a null id or one below 1 creates a new
		// slot through the manager.
		final AssetId slotId = AssetUtil.toAssetId(slotBean.getSlotId());
		Slot slot = null;
		if (slotId != null && slotId.getId() >= 1) {
			slot = (Slot) manager.load(String.valueOf(slotId.getId()), 1);
		} else {
			slot = manager.create();
		}
		// Fields are copied only when the status is not "VO"; a slot about to be voided is
		// returned exactly as loaded or created.
		if(!"VO".equals(slotBean.getStatus())){

			slot.setName(slotBean.getName());
			// A null context is stored as an empty string.
			slot.setContext(StringUtils.defaultString(slotBean.getContext()));
			slot.setSite(slotBean.getSite());
			slot.setPrimaryAsset(AssetUtil.toAssetId(slotBean.getPrimaryAssetId()));
			slot.setTemplateName(slotBean.getTemplateName());
			final String parentFieldName = slotBean.getParentFieldName();

			// The bean's asset id is set on the slot only when the bean has no parent field name.
			if (slotBean.getAssetId() != null && parentFieldName == null ){
				slot.setAsset(AssetUtil.toAssetId(slotBean.getAssetId()));
			}

			final AssetId primaryAssetId = AssetUtil.toAssetId(slotBean.getPrimaryAssetId());

			// Besides setPrimaryAsset, the primary asset's type and id are written to the
			// primaryassettype and primaryassetid fields, with the id as a decimal string.
			if (primaryAssetId != null) {
				slot.set(SlotsManager.primaryassettype, primaryAssetId.getType());
				slot.set(SlotsManager.primaryassetid, String.valueOf(primaryAssetId.getId()));
			}
			// Null arguments leave whatever arguments the loaded slot already had.
			if (slotBean.getArguments() != null) {
				slot.setArguments(slotBean.getArguments());
			}
			slot.setPageUrl(slotBean.getPageUrl());
		}
		return slot;
	}
	
	/**
	 * Save asset data
	 */
	private static ServiceResponse saveAsset(final ICS ics, final List<InsiteData> assets,final List<String> refreshKeys,
			final MessageCollectors.SaveAssetsMessageCollector collector) throws ServiceException {

		// Stays null when ics is null or the list is empty. Otherwise it is the asset service's
		// response. Each failing asset sets it to ERROR and adds messages, and the loop continues,
		// so one response can cover both saved and failed assets.
		ServiceResponse resp = null;
		if (ics != null && CollectionUtils.isNotEmpty(assets)) {
			final Session ses = SessionFactory.getSession(ics);
			final ServicesManager servicesManager = (ServicesManager) ses.getManager(ServicesManager.class.getName());
			final AssetService assetService = servicesManager.getAssetService();
			final AuthorizationService authService = servicesManager.getAuthorizationService();
			final VersioningService versioningService = servicesManager.getVersioningService();
			resp = assetService.getResponse();
			for (final InsiteData asset : assets) {

				// Entries without attribute edits are skipped before any permission check or
				// checkout.
				if (CollectionUtils.isEmpty(asset.getAttributeData())) {
					continue;
				}

				final AssetId assetId = AssetUtil.toAssetId(asset.getAssetId());
				// Edit permission is required for every asset; when it is denied, its messages are
				// added to the response and the asset is skipped.
				final PermissionBean<VersioningAuthorizationBean> assetPermission = authService.canEdit(assetId);

				if (assetPermission.isPermitted()) {
					VersioningAuthorizationBean va = assetPermission.getEntity();

					// For a tracked asset, the entity from the checkout permission replaces the
					// one from the edit permission. Checkout is then attempted whenever
					// checkedOutBy differs from the logged-in user, which includes an asset nobody
					// has checked out. An asset already held by this user is left as it is.
					if (va != null && va.isTracked()) {

						final PermissionBean<VersioningAuthorizationBean> checkoutPermission = authService.canCheckout(assetId);
						va = checkoutPermission.getEntity();

						UserBean loggedInUser = null;
						
						try {
							loggedInUser = GenericUtil.getLoggedInUser(ics);
						} catch (AssetException e) {
							throw new ServiceException(e);
						}

						if (va != null && !ObjectUtils.equals(va.getCheckedOutBy(), loggedInUser)) {
							if (!checkoutPermission.isPermitted()) {
								resp.setStatus(ServiceResponse.Status.ERROR);
								resp.getMessages().addAll(checkoutPermission.getMessages());
								continue;
							} else {

								final MessageCollectors.VersioningMessageCollector vc = new MessageCollectors.VersioningMessageCollector();
								// A null VersionBean means the checkout failed: its message goes
								// into both the save collector and the response, and the asset is
								// not saved.
								final VersionBean vb = versioningService.checkout(assetId, vc);
								if (vb == null) {
									MessageCollectors.MessagesUtil.collect(collector, vc);
									resp.setStatus(ServiceResponse.Status.ERROR);
									resp.getMessages().add(vc.getMessage());
									continue;
								}

							}
						}
					}
				} else {
					resp.setStatus(ServiceResponse.Status.ERROR);
					resp.getMessages().addAll(assetPermission.getMessages());
					continue;
				}

				// Reads the stored asset so that the edits below are merged into its current data
				// instead of replacing the whole asset.
				if (assetId != null && CollectionUtils.isNotEmpty(asset.getAttributeData())) {
					final MutableAssetData assetData = (MutableAssetData) assetService.read(assetId);
					boolean doSave = true;
					// recommendations in "Rec" mode are not modified here
					if (StringUtils.equals(assetId.getType(), "AdvCols")) {
						// For AdvCols assets, the selruleset attribute is parsed as rule set XML
						// and its encoding read as name/value pairs. A parse failure is thrown as
						// ServiceException. An ADVCOLMODE of Rec, in any case, turns saving off
						// and reports UnableToModifyRecommendation for this asset.
						final String ruleSet = String.valueOf(assetData.getAttributeData("selruleset", true).getData());
						final IRuleSetDef ruleSetDef = RuleSetDefFactory.make();
						final String error = ruleSetDef.fromXML(ruleSet, ics);
						if (StringUtils.isNotBlank(error)) {
							final ServiceException se = new ServiceException("XML parse error: " + error);
							log.error(se);
							throw se;
						}
						final String encoding = ruleSetDef.getEncoding();
						final NVObject nvobj = new NVObject();
						try {
							nvobj.setFromString(encoding);
						} catch (RepresentationException e) {
							final ServiceException se = new ServiceException(e);
							log.error(se);
							throw se;
						}
						doSave = !StringUtils.equalsIgnoreCase(nvobj.getValue("ADVCOLMODE"), "Rec");
					}
					if (doSave) {
						final List<InsiteAttributeData> insiteAttributeData = asset.getAttributeData();
						for( final InsiteAttributeData insiteData : insiteAttributeData){
							String attributeName = insiteData.getName();
							if(log.isDebugEnabled()){
								log.debug("Attribute Name :" + attributeName);
							}
							// A Group_ name addresses a parent definition: that definition's
							// immediate parents are cleared and refilled with the normalized list,
							// and stay empty when normalizeData returns null. A name matching no
							// parent definition is ignored, and an AssetAccessException is only
							// logged, so the save still runs.
							if(attributeName.startsWith("Group_")){
								final String parentName = attributeName.substring("Group_".length());
								AttributeDef parentDef = null;
								for(final AttributeDef attributeDef : assetData.getAssetTypeDef().getParentDefs()){
									if(attributeDef.getName().equals(parentName)){
										parentDef = attributeDef;
										try {
											final List parents = normalizeData(ics, parentDef, assetData.getImmediateParents(parentName), insiteData);
											assetData.getImmediateParents(parentName).clear();
											if(parents != null) {
												assetData.getImmediateParents(parentName).addAll(parents);
											}
											
										} catch (AssetAccessException e) {
											log.error("Unable to get parent data for parent definition" + parentName);
										}
										break;
									}
								}
							}
							else if(attributeName.startsWith("Association-")){
								// Association-named:x replaces every asset in association x; any
								// other Association- name replaces the unnamed association stored
								// under "-". Ids that do not convert are dropped, so two valid ids
								// leave exactly those two.
								if(attributeName.startsWith("Association-named:")){
									final String associationName = attributeName.substring(attributeName.indexOf(":")+1);
									final List<AssetId> associatedAssets = assetData.getAssociatedAssets(associationName);
									associatedAssets.clear(); // Delete all associations
									assetData.addAssociation(associationName, convertToAssetIds(insiteData.getData()));
								}
								else{
									final List<AssetId> associatedAssets = assetData.getAssociatedAssets("-");
									associatedAssets.clear(); // Delete all associations
									assetData.addAssociation("-", convertToAssetIds(insiteData.getData()));
								}
							}
							else{
								// Remaining names are plain attributes with an optional Attribute_
								// prefix removed, so Attribute_title and title both update title.
								// Names the asset does not have are skipped without a message.
								attributeName = attributeName.startsWith("Attribute_")? attributeName.substring("Attribute_".length())
										: attributeName;
										final AttributeData attributeData = assetData.getAttributeData(attributeName);
										if (attributeData != null) {
											final AttributeDef attributeDef = attributeData.getAttributeDef();
											attributeData.setDataAsList(normalizeData(ics, attributeDef,
													attributeData.getDataAsList(), insiteData));
										}
							}
						}
						// One save per asset, after all its edits are merged; on success its
						// refresh keys are appended to the caller's list, otherwise the
						// collector's error messages are added and the response becomes ERROR.
						final AssetSaveStatusBean saveStatus = assetService.save(assetData,collector);
						if (saveStatus.isSuccess()) {
							refreshKeys.addAll(saveStatus.getRefreshKeys());
						}else{
							resp.setStatus(ServiceResponse.Status.ERROR);
							resp.getMessages().addAll(collector.getErrorMessages());
						}

					} else {
						resp.setStatus(ServiceResponse.Status.ERROR);
						resp.getMessages().add(LocalizedMessages.UnableToModifyRecommendation.getLocalizedValue(ics));
					}
				}
			}
		}
		return resp;
	}
	
	/**
	 * Builds the new value list for one attribute from the incoming edit and the stored values in
	 * dataAsList, position by position. When the edit disallows overwriting, a null or the string
	 * "null" at a position that has a stored value keeps that stored value. Returns null when the
	 * edit has no data list. Manualrecs is routed to _populateManualRecsData; other attributes
	 * branch on asset, dimension, binary, date or plain type.
	 */
	public static List normalizeData(final ICS ics, final AttributeDef attributeDef,final List dataAsList,final InsiteAttributeData insiteAttributeData) {

		final List<Object> listData = insiteAttributeData.getData();
		if (listData == null) {
			log.error("data is null");
			return null;
		}
		final boolean isManualRecs = "Manualrecs".equals(attributeDef.getName());

		if (isManualRecs) {
			if (log.isDebugEnabled()) {
				log.debug("Populating Maual Recs");
			}
			return _populateManualRecsData(dataAsList, insiteAttributeData);
		}
		
		final boolean assetAttribute = AssetUtil.isAssetType(attributeDef.getType());
		final boolean dimensionAttribute = AssetUtil.isDimensionAttribute(attributeDef.getName());
		final boolean fileAttribute = AssetUtil.isBinaryType(attributeDef.getType());

		final List normalizeddata = new LinkedList();
		int index = 0;

		final int attributedataLength = dataAsList != null ? dataAsList.size() : 0;
		// if we have a set of assets to deal with
		for (final Object data : listData) {
			// Example with overwriting off, stored [A, B] and incoming [null, C]: index 0 keeps A
			// and index 1 takes C. With overwriting on, the null goes on to the type branch like
			// any other value.
			final boolean donotOverwrite = !insiteAttributeData.canOverwritedata()
					&& (data == null || "null".equals(data.toString())) && attributedataLength > index;

			if (log.isDebugEnabled()) {
				log.debug("Overwrite Flag" + donotOverwrite + "  Index:  " + index);
			}

			if (assetAttribute) {
				if (!donotOverwrite) {
					// Values that do not convert to an AssetId are dropped instead of stored.
					final AssetId assetId = AssetUtil.toAssetId((String) data);
					if (assetId != null) {
						// normalize each item and append the set
						normalizeddata.add(assetId);
					}
				} else {
					normalizeddata.add(dataAsList.get(index));
				}
				// if we have a set of dimensions to deal with
			} else if (dimensionAttribute) {
				log.error("Dimension is not supported in Insite mode");
				continue;
			} else if (fileAttribute) {
				if (donotOverwrite) {
					normalizeddata.add(dataAsList.get(index));
				} else if( data instanceof Map){
					final Map blobData = (Map) data;
					final String filename = (String) blobData.get("filename");
					final String blobId =  (String) blobData.get("blobId");
					if(Utilities.goodString(blobId)){
						for(final Object attrData : dataAsList){
							final BlobObject blob = (BlobObject) attrData;
							if(blob.getBlobAddress()!=null && blob.getBlobAddress().getIdentifier().toString().equals(blobId)){
								normalizeddata.add(attrData);
							}
						}
					}
					else if(Utilities.goodString((String) blobData.get("tempObjectId")) && Utilities.goodString(filename)){
						final BlobAddressImpl blobAddress = new BlobAddressImpl(InsiteUtil.TEMPOBJECTSFOLDER,"id",(String) blobData.get("tempObjectId"),"urldata");
						normalizeddata.add(new BlobObjectImpl(filename,Utilities.getBLOBDir(filename),null,blobAddress,false));
					}
					else {
						normalizeddata.add(null);
					}
				} else if ( data instanceof BlobObjectImpl){
					normalizeddata.add(data);
				}else {
					final String filename = ics.genID(true) + ".txt";
					normalizeddata.add(new BlobObjectImpl(filename,Utilities.getBLOBDir(filename),data.toString().getBytes()));
				}
				// append the single item
			} else if (donotOverwrite) {
				normalizeddata.add(dataAsList.get(index));
			} else if (AttributeTypeEnum.DATE.equals(attributeDef.getType())) {
				if (data != null && data instanceof Map) {
					Map<String, String> dateMap = (Map) data;
					String date = dateMap.get("value");
					String timeZone = dateMap.get("tz");
					if (date.indexOf(".") < 0) {
						date = date + ".000";
					}
					if (timeZone != null) {
						date = ConverterUtils.convertJDBCDate(date,timeZone,TimeZone.getDefault().getID());
					}
					normalizeddata.add(date);
				}
			} else {
				// All other types store the value's string form.
				normalizeddata.add(data != null ? data.toString() : null);
			}
			index++;
		}

		// With overwriting off, stored values past the end of the incoming list are appended, so a
		// shorter edit does not truncate. For example, stored [A, B, C] and incoming [X] give [X,
		// B, C].
		if (!insiteAttributeData.canOverwritedata() && attributedataLength > normalizeddata.size()) {
			for (int i = listData.size(); i < attributedataLength; i++) {
				normalizeddata.add(dataAsList.get(i));
			}
		}
		return normalizeddata;
	}


	/**
	 * Parses each entry as an AssetId string and drops entries that toAssetId returns null for;
	 * every entry is cast to String.
	 */
	private static List<AssetId> convertToAssetIds(final List<Object> inAssetIds) {
		final List<AssetId> outAssetIds = new ArrayList<AssetId>();
		for (final Object assetId : inAssetIds) {
			final AssetId asset = AssetUtil.toAssetId((String) assetId);
			if (asset != null) {
				outAssetIds.add(asset);
			}
		}
		return outAssetIds;
	}
	
	/**
	 * Rebuilds the Manualrecs value. Stored recommendations are first ordered by _sortManualData.
	 * At each incoming position, a null with overwriting off keeps the sorted stored entry;
	 * otherwise the position becomes a new map holding the asset id, its type, a confidence of 1 -
	 * 0.01 * position and an empty bucket. The incoming order therefore becomes the ranking.
	 */
	private static List<Map> _populateManualRecsData(final List<Map> dataAsList, final InsiteAttributeData insiteAttributeData) {

		final List<Object> assetIds = insiteAttributeData.getData();
		final List<Map> manualRecs = new LinkedList<Map>();
		final List dataList = _sortManualData(dataAsList);

		final int attributedataLength = dataList != null ? dataList.size() : 0;
		int index = 0;

		// One set of definitions is reused for every new recommendation map built in the loop.
		AttributeDefImpl assetIdAttributeDef = new AttributeDefImpl(ASSETID, AttributeTypeEnum.ASSET);
		AttributeDefImpl assetTypeAttributeDef = new AttributeDefImpl(ASSETTYPE, AttributeTypeEnum.STRING);
		AttributeDefImpl confidenceAttributeDef = new AttributeDefImpl(CONFIDENCE, AttributeTypeEnum.STRING);
		AttributeDefImpl bucketAttributeDef = new AttributeDefImpl(BUCKET, AttributeTypeEnum.STRING);

		for (index = 0; index < assetIds.size(); index++) {
			final Object data = assetIds.get(index);

			final boolean donotOverwrite = !insiteAttributeData.canOverwritedata()
					&& (data == null || "null".equals(data.toString())) && attributedataLength > index;

			if (log.isDebugEnabled()) {
				log.debug("Overwrite Flag" + donotOverwrite + "  Index:  " + index);
			}

			if (donotOverwrite) {
				manualRecs.add((Map) dataList.get(index));
			} else {
				AssetId assetId = AssetUtil.toAssetId((String) data);
				if (assetId != null) {
					// The position counts every incoming entry, including invalid ids. An invalid
					// id at position 1 therefore leaves a gap, and a valid id at position 2 gets
					// 0.98.
					final Double confidence = 1 - CONFIDENCE_INCREMENT * index;

					AttributeDataImpl assetIdImpl = new AttributeDataImpl(assetIdAttributeDef, ASSETID,
							AttributeTypeEnum.ASSET, assetId);
					AttributeDataImpl assetTypeImpl = new AttributeDataImpl(assetTypeAttributeDef, ASSETTYPE,
							AttributeTypeEnum.STRING, assetId.getType());
					AttributeDataImpl confidenceImpl = new AttributeDataImpl(confidenceAttributeDef, CONFIDENCE,
							AttributeTypeEnum.LONG, confidence);
					AttributeDataImpl bucketImpl = new AttributeDataImpl(bucketAttributeDef, BUCKET,
							AttributeTypeEnum.STRING, "");

					final Map manualRecMap = new HashMap();
					manualRecMap.put(ASSETID, assetIdImpl);
					manualRecMap.put(ASSETTYPE, assetTypeImpl);
					manualRecMap.put(CONFIDENCE, confidenceImpl);
					manualRecMap.put(BUCKET, bucketImpl);
					manualRecs.add(manualRecMap);
				}
			}
		}

		// With overwriting off, sorted stored entries from index manualRecs.size() onward are
		// appended; with 2 new entries and 4 stored ones, stored entries 2 and 3 are added.
		if (!insiteAttributeData.canOverwritedata() && attributedataLength > manualRecs.size()) {
			for (int i = manualRecs.size(); i < attributedataLength; i++) {
				manualRecs.add((Map) dataList.get(i));
			}
		}
		return manualRecs;
	}
	
	/**
	 * Turns stored recommendation maps into ManualRecData, sorts them in reverse of their natural
	 * order, and rebuilds maps in that order. A map that cannot be read, for example one missing
	 * an entry, is skipped by the empty catch; a missing bucket becomes an empty string. A null
	 * input gives an empty list.
	 */
	private static List<Map> _sortManualData(final List<Map> data) {
		final List<RecommendationUtil.ManualRecData> manualRecs = new ArrayList<RecommendationUtil.ManualRecData>();
		final List<Map> sortedMap = new ArrayList<Map>();
		if (data != null) {
			for (final Map manualRecMap : data) {
				try {
					AttributeData assetIdData = (AttributeData) manualRecMap.get(ASSETID);
					AttributeData assetTypeData = (AttributeData) manualRecMap.get(ASSETTYPE);
					AttributeData confidenceData = (AttributeData) manualRecMap.get(CONFIDENCE);
					AttributeData bucketData = (AttributeData) manualRecMap.get(BUCKET);
					AssetId assetId = (AssetId) assetIdData.getData();
					RecommendationUtil.ManualRecData manualRec = new RecommendationUtil.ManualRecData(
							(String) assetTypeData.getData(), assetId, bucketData != null ? (String)bucketData.getData() : "",
									(Double) confidenceData.getData());
					manualRecs.add(manualRec);
				} catch (Exception e) {
				}
			}

			Collections.sort(manualRecs, Collections.reverseOrder());

			AttributeDefImpl assetIdAttributeDef = new AttributeDefImpl(ASSETID, AttributeTypeEnum.ASSET);
			AttributeDefImpl assetTypeAttributeDef = new AttributeDefImpl(ASSETTYPE, AttributeTypeEnum.STRING);
			AttributeDefImpl confidenceAttributeDef = new AttributeDefImpl(CONFIDENCE, AttributeTypeEnum.LONG);
			AttributeDefImpl bucketAttributeDef = new AttributeDefImpl(BUCKET,
					AttributeTypeEnum.STRING);

			for (final RecommendationUtil.ManualRecData manualRecData : manualRecs) {
				final Map manualRecMap = new HashMap();
				AttributeDataImpl assetIdImpl = new AttributeDataImpl(assetIdAttributeDef, ASSETID,
						AttributeTypeEnum.ASSET, manualRecData.getAssetId());
				AttributeDataImpl assetTypeImpl = new AttributeDataImpl(assetTypeAttributeDef, ASSETTYPE,
						AttributeTypeEnum.STRING, manualRecData.getAsseType());
				AttributeDataImpl confidenceImpl = new AttributeDataImpl(confidenceAttributeDef,
						CONFIDENCE, AttributeTypeEnum.LONG, manualRecData.getConfidence());
				AttributeDataImpl bucketImpl = new AttributeDataImpl(bucketAttributeDef,
						BUCKET, AttributeTypeEnum.STRING, manualRecData.getBucket());
				manualRecMap.put(ASSETID, assetIdImpl);
				manualRecMap.put(ASSETTYPE, assetTypeImpl);
				manualRecMap.put(CONFIDENCE, confidenceImpl);
				manualRecMap.put(BUCKET, bucketImpl);
				sortedMap.add(manualRecMap);
			} 
		}
		return sortedMap;
	}
	/**
	 * Calls the asset checkout. Any negative result is thrown as a failure with the number in the
	 * message, except -10014, which is accepted.
	 */
	protected static void checkOut(ICS ics, AssetId assetid) throws AssetException {
		int errno = Asset.callCheckOut(ics, assetid.getType(), assetid.getId(), null);
		if (errno < 0 && errno != -10014) {
			throw new AssetException("Asset checkout failed for asset  " + assetid.toString()
					+ ", with error number " + errno);
		}
	}

    /**
     * Assume this asset is already checked out.  Commit it here
     */

	protected static void checkIn(ICS ics, AssetId assetid) throws AssetException {
		// Commits through ObjectCatalog; any non-zero result is thrown as a failure with the
		// number in the message.
		int errno = ObjectCatalog.Commit(ics, assetid.getType(), Long.toString(assetid.getId()), "",
				false);

		if (errno != 0) {
			throw new AssetException("Asset checkin failed for asset  " + assetid.toString()
					+ ", with error number " + errno);
		}
	}
	
	/**
	 * Returns the new temp object id. It returns 0 for an empty file name, a null temp object id,
	 * a failed gather or any exception inside the try. An invalid token throws instead, because
	 * validation runs before the try. The session's username, currentUser, currentACL and
	 * currentUserPassword are saved first and restored in finally, so the token's identity applies
	 * only during this call.
	 */
	public static long uploadToTempObjects(final ICS ics, final String token, final String tokenIdentifier, final String binaryFieldName, final String fileName, final boolean base64Encoded) throws Exception { 
        if(fileName != null && fileName.length() == 0) {
        	return 0;
        }
        
        final String originalUsername = ics.GetSSVar("username");
		final String originalCurrentUser = ics.GetSSVar("currentUser");
		final String originalCurrentACL = ics.GetSSVar("currentACL");
		final String originalPassword = ics.GetSSVar("currentUserPassword");
		
        final UploadTokenInfo tokenInfo = validateUploadToken(ics, token, tokenIdentifier);
        ics.SetSSVar("username", tokenInfo.username);
        ics.SetSSVar("currentUser", tokenInfo.userId);
        ics.SetSSVar("currentUserPassword", TEMP_PASSWORD);
        try{
        	ITempObjects we = TempObjectsFactory.make(ics);
        	// For base64 uploads, the named request variable is decoded and replaced by a BLOB
        	// value under the same name, so setTempObject reads binary content; a missing variable
        	// is left as it is.
        	if (base64Encoded) {
				final String encodedValue = ics.GetVar(binaryFieldName);
				if(encodedValue != null) {
					final FTValList list = new FTValList();
					list.setValBLOB(binaryFieldName, Base64.decode(encodedValue));
					ics.SetVar(binaryFieldName, list.getVal(binaryFieldName));
				}
			}
        	
        	final String tempObjectId = we.setTempObject(null, binaryFieldName, fileName);
        	if(tempObjectId == null) {
        		return 0;
        	}
        	// Need to gather multi-part upload
        	
        	boolean joined = true;
			// When the request's operation is gather, in any case, earlier chunk files are joined
			// into one by gatherStreamToTempObjectsFile. A failed join returns 0 even though the
			// temp object was already created.
			final String operation = ics.GetVar("operation");
			if(operation!=null && operation.equalsIgnoreCase("gather")) {
				joined = gatherStreamToTempObjectsFile(ics,fileName);
			}
			if(!joined) {
				return 0;
			}
			// A temp object id that is not numeric throws into the catch and yields 0.
			return Long.parseLong(tempObjectId);
        } catch (Exception e) {
        	log.error("Could not upload file",e);
        	return 0;
        } finally {
        	ics.SetSSVar("username", originalUsername);
        	ics.SetSSVar("currentUser", originalCurrentUser);
        	ics.SetSSVar("currentACL", originalCurrentACL);
        	ics.SetSSVar("currentUserPassword", originalPassword);
		}
    }
	
	/**
	 * Probes name,0.ext, name,1.ext and so on, and returns the last one that exists, or the plain
	 * filename when name,0.ext does not exist. With a,0.txt and a,1.txt present, a.txt becomes
	 * a,1.txt. The filename must contain a dot, or substring throws.
	 */
	public static String getVersionFileName(String docBase, String filename) {	
		boolean pathExists = true;
		int vs = 0;
		int pivot = filename.lastIndexOf('.');
		String extension = filename.substring(pivot);
		String name = filename.substring(0, pivot);
		String upFile = name + extension;
		while (pathExists) {
			String versionedName = name + "," + vs + extension;
			try {
				Path path = nioPath.get(versionedName);
				pathExists = Files.exists(path);
				if (pathExists) {
					upFile = versionedName;
				}
				vs++;
			} catch (Exception exception) {
				log.error("Exception while finding version filename to upload " + versionedName, exception);
				pathExists = false;
			}
		}
		return upFile;
	}
	
	/**
	 * Writes the blobs named in the comma-separated blobIdList request variable, in order, into
	 * one file under the TempObjects doc base. After each part it deletes the file named at the
	 * same position in fileNamesList. It returns true when every part was written and false when
	 * writing or deleting fails; the output stream is closed in finally.
	 */
	public static boolean gatherStreamToTempObjectsFile(final ICS ics, String name) {
		boolean joined = true;
		final Path path;
		OutputStream output = null;
		String filename = null;
		try {
			final String docBase = com.ralbevex.assetapi.util.AssetUtil.getDocBase(ics, TEMPOBJECTSFOLDER, false, null);
			filename = resolveInBase(docBase, name);
			// The target is first checked to stay inside docBase, then replaced by its highest
			// existing name,N version, or kept as the plain name when there is none.
			String versionName = getVersionFileName(docBase, filename);
			path = nioPath.get(versionName);
			output = Files.newOutputStream(path);
			try {
				String fileNamesList = ics.GetVar("fileNamesList");
				String[] files = fileNamesList.split(",");
				String blobIdList = ics.GetVar("blobIdList");
				String[] tempids = blobIdList.split(",");
				byte[] blobBytes = null;
				int filePnt = 0;
				for (String blobid : tempids) {
					blobBytes = BlobUtil.getURLColumnBytes(ics, "TempObjects", "urldata", blobid);
					output.write(blobBytes, 0, blobBytes.length);
					// Each chunk name is checked against docBase before deletion; fileNamesList
					// needs at least as many entries as blobIdList, or the index runs past its
					// end.
					String bname = resolveInBase(docBase, files[filePnt++]);
					Path tempPath = nioPath.get(bname);
					Files.delete(tempPath);
				}
				return true;
			} catch (Exception exception) {
				log.error("Exception while processing upload file " + filename, exception);
				return false;
			}
		} catch (AssetAccessException e) {
			log.error("Asset Exception processing  " + filename,e);
			joined = false;
		} catch (Exception exception) {
			log.error("Exception processing upload file " + filename, exception);
			return false;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception exception) {
			}
		}
		return joined;
	}
	
	/**
	 * Joins docBase and name by plain concatenation. It rejects the result when the normalized
	 * absolute path lies outside the normalized docBase or equals it. With docBase /d/, the name x
	 * gives /d/x and passes, while ../x or an empty name throws IOException.
	 */
	private static String resolveInBase(final String docBase, final String name) throws IOException {
		final String fullName = docBase + name;
		final Path base = nioPath.get(docBase).toAbsolutePath().normalize();
		final Path target = nioPath.get(fullName).toAbsolutePath().normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			throw new IOException("Invalid file name " + name);
		}
		return fullName;
	}
	
	
    /**
     * Applies the token's identity to the session as uploadToTempObjects does, but nothing here
     * restores the previous values afterwards.
     */
    public static void validateUser(final ICS ics, final String token, final String tokenIdentifier) throws Exception {
		final UploadTokenInfo tokenInfo = validateUploadToken(ics, token, tokenIdentifier);
        ics.SetSSVar("username", tokenInfo.username);
        ics.SetSSVar("currentUser", tokenInfo.userId);
        ics.SetSSVar("currentUserPassword", TEMP_PASSWORD);
    }
    
    /**
     * The request must have an existing session whose id equals tokenIdentifier, and the session
     * must hold a username and currentUser. The decoded token must contain three _:_-separated
     * segments in the order getUploadToken writes them, each read after its first =. The embedded
     * tokenId must equal both tokenIdentifier and the session id, and the username and user id
     * must match the session. DefaultReader and user id 2 are rejected.
     */
    private static UploadTokenInfo validateUploadToken(final ICS ics, final String token, final String tokenIdentifier) throws Exception {
    	final String currentSessionId = (ics.getIServlet().getServletRequest().getSession(false)!=null)?ics.getIServlet()
				.getServletRequest().getSession(false).getId():null;
    			final String currentUsername = ics.GetSSVar("username");
    					final String currentUserId = ics.GetSSVar("currentUser");
    					
    					if (StringUtils.isBlank(token) || StringUtils.isBlank(tokenIdentifier) || StringUtils.isBlank(currentSessionId) || 
    							StringUtils.isBlank(currentUsername) || StringUtils.isBlank(currentUserId) || !StringUtils.equals(currentSessionId, 
    									tokenIdentifier)) {
    						log.error("Invalid User");
    						throw new Exception("Invalid user");
    					}
    					
    					try {
    						String tokenValue = decodeString(token);
    						// A missing delimiter, or one at position 0, fails; the +3 below skips
    						// the delimiter's length.
    						if (tokenValue.indexOf(DELIMITER) <= 0 ) {
    							throw new Exception("Invalid token");
    						}
    						final String usernamepart = tokenValue.substring(0, tokenValue.indexOf(DELIMITER));
    						tokenValue = tokenValue.substring(tokenValue.indexOf(DELIMITER) + 3);
    						final String useridpart = tokenValue.substring(0, tokenValue.indexOf(DELIMITER));
    						final String tokeidpart = tokenValue.substring(tokenValue.indexOf(DELIMITER) + 3);
    						int valueIndex = -1;
    						String tokenid = null;
    						String username = null;
    						String userId = null;
    						valueIndex = tokeidpart.indexOf(EQUALDELIMITER);
    						if (valueIndex >= 0) {
    							tokenid = tokeidpart.substring(valueIndex + 1);
    						}
    						valueIndex = usernamepart.indexOf(EQUALDELIMITER);
    						if (valueIndex >= 0) {
    							username = usernamepart.substring(valueIndex + 1);
    						}
    						valueIndex = useridpart.indexOf(EQUALDELIMITER);
    						if (valueIndex >= 0) {
    							userId = useridpart.substring(valueIndex + 1);
    						}

    						if (StringUtils.isBlank(tokenid) || StringUtils.isBlank(username) || StringUtils.isBlank(userId) ||
    								!StringUtils.equals(tokenid, tokenIdentifier) || !StringUtils.equals(tokenid, currentSessionId) ||
    								!StringUtils.equals(username,currentUsername) || !StringUtils.equals(userId, currentUserId) || 
    								StringUtils.equals(username, "DefaultReader") || StringUtils.equals(userId, "2")) {
    							log.error("Invalid User");
    							throw new Exception("Invalid user");
    						}
    						return new UploadTokenInfo(username, userId);
    					} catch (Exception e) {
    						log.error("Invalid token");
    						throw new Exception("Invalid token");
    					}
    }
    
	/**
     * Base64-encodes the given string.
     *
     * @param input
     */
    private static String encodeString(final String input) {
        return Base64Coder.encodeString(input);
    }

    /**
     * Decodes a string that has been encoded using the {@code encodeString()} method.
     *
     * @param input
     */
    private static String decodeString(final String input) {
        return Base64Coder.decodeString(input);
    }
    
    /**
     * Builds username=U_:_currentUser=C_:_tokenId=S from the session variables and the HTTP
     * session id, then encodes it. getSession() here creates a session when none exists, while
     * validateUploadToken only looks up an existing one.
     */
    public static String getUploadToken(final ICS ics) {
        final String username = ics.GetSSVar("username");
		final String currentUser = ics.GetSSVar("currentUser");
		final String tokenId = ics.getIServlet().getServletRequest().getSession().getId();
		final String token = new StringBuilder().append("username").append(EQUALDELIMITER).append(username).append(DELIMITER).append("currentUser").append(EQUALDELIMITER)
		.append(currentUser).append(DELIMITER).append("tokenId").append(EQUALDELIMITER).append(tokenId).toString();
        return encodeString(token);
    }
    
    /**
     * Keys of each manual recommendation map, also used as the names of its attribute definitions;
     * _sortManualData reads stored maps by these keys.
     */
    protected static final String CONFIDENCE = "confidence";
    protected static final String ASSETID = "assetid";
    protected static final String ASSETTYPE = "assettype";
    protected static final String BUCKET = "bucket";

}
