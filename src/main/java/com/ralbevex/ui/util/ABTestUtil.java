/*
 * Merges in-context edits of assets and slots into one named variant of an A/B test asset and
 * writes the result back onto that asset. mergeABupdates turns each changed attribute into a
 * SingleDiff and each changed slot into a SingleSlot, then lays them over the variant held in the
 * AllVariants bean, creating that variant if it is absent. Binary values live as WCS_ABTestBlob
 * rows in the asset's blobs attribute and diffs refer to them by index, so the diff list and the
 * blob list are edited together, including in filterDiffs. filterDiffs and filterSlots run last to
 * drop the items listed for deletion, and the whole AllVariants bean is then written as JSON into
 * the variants attribute.
 */
package com.ralbevex.ui.util;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.abtest.beans.AllVariants;
import com.ralbevex.abtest.beans.SingleDiff;
import com.ralbevex.abtest.beans.SingleItemKey;
import com.ralbevex.abtest.beans.SingleSlot;
import com.ralbevex.abtest.beans.SingleVariant;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobAddressImpl;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.composition.slots.SlotBean;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.ui.beans.InsiteAttributeData;
import com.ralbevex.services.ui.beans.InsiteData;
import com.ralbevex.services.util.AssetUtil;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.xcelerate.asset.WCS_ABTestBlob;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Utility method for merging new data with persisted data from the asset
 * variants. This works by tracking the item (asset or slot) and detecting when
 * any other data to that item has already been persisted to the AB Test asset.
 * 
 *
 */
public class ABTestUtil {

	/**
	 * Mutates both allVarBean and abAsset in place and returns nothing. abAsset must carry a
	 * variants attribute, because the final step writes the JSON into it without a null check. Any
	 * of assetBeans, slotBeans and itemsToDelete may be null, and then that step is skipped.
	 */
	public static void mergeABupdates(ICS ics, AssetData abAsset,
			AllVariants allVarBean, String abVariant,
			List<InsiteData> assetBeans, List<SlotBean> slotBeans,
			List<SingleItemKey> itemsToDelete) {
		Session ses = SessionFactory.getSession(ics);
		ServicesManager servicesManager = (ServicesManager) ses
				.getManager(ServicesManager.class.getName());
		AssetService assetService = servicesManager.getAssetService();
		// New diffs are keyed as type-id-field, for example "Page-1234-title", so a later edit of
		// the same field in the same call replaces an earlier one.
		HashMap<String, SingleDiff> diffBeanMap = new HashMap<String, SingleDiff>();
		HashMap<String, SingleSlot> slotBeanMap = new HashMap<String, SingleSlot>();
		List<WCS_ABTestBlob> blobs = null;

		// The blobs list read here is edited in place: old blob rows are removed and new ones
		// appended. It is stored back only if the attribute exists.
		if (abAsset.getAttributeData("blobs") != null) {
			blobs = (List) abAsset.getAttributeData("blobs")
					.getData();
		}
		if (blobs == null)
			blobs = new ArrayList<WCS_ABTestBlob>();

		// Prepare to merge into the existing AB test asset's properties
		if (assetBeans != null) { // if there are new changes
			for (InsiteData insiteAsset : assetBeans) {
				if (null != insiteAsset.getAttributeData()
						&& !insiteAsset.getAttributeData().isEmpty()) {
					// The asset id is expected in "type:id" form and is split at the first colon.
					// For example, "Page:1234" gives type "Page" and id "1234".
					String type = insiteAsset.getAssetId().substring(0,
							insiteAsset.getAssetId().indexOf(':'));
					String id = insiteAsset.getAssetId().substring(
							insiteAsset.getAssetId().indexOf(':') + 1);
					for (InsiteAttributeData insiteAttributeData : insiteAsset
							.getAttributeData()) { // for each piece of the
													// asset that changed
						String field = insiteAttributeData.getName();
						String diffKey = type + "-" + id + "-" + field;

						SingleDiff diffBean = new SingleDiff();
						diffBean.setParentType(type);
						diffBean.setParentId(id);
						diffBean.setParentField(field);

						// These flags stay false when the parent asset has no such attribute, and
						// in that case the value is treated as a plain string.
						boolean isAssetAttribute = false;
						boolean isBinaryAttribute = false;
						boolean isDateAttribute = false;

						ArrayList<String> vlist = new ArrayList<String>();
						try {
							AssetId parentAssetId = AssetUtil
									.toAssetId(type + ":" + id);
							MutableAssetData parentAssetData = (MutableAssetData) assetService
									.read(parentAssetId);
							AttributeData parentAttributeData = parentAssetData
									.getAttributeData(field);
							AttributeDef parentAttributeDef = null;
							if (parentAttributeData != null) {
								parentAttributeDef = parentAttributeData
										.getAttributeDef();
								isAssetAttribute = AssetUtil
										.isAssetType(parentAttributeDef
												.getType());
								isBinaryAttribute = AssetUtil
										.isBinaryType(parentAttributeDef
												.getType());
								isDateAttribute = AttributeTypeEnum.DATE == parentAttributeDef
										.getType();
							}

							// Merge old and new data according to asset type
							String[] oldDiffValues = null;
							// Looks up the values already saved for this same type, id and field
							// in the target variant. Only the first matching diff is used, and it
							// becomes the base for the merge in place of the live asset data.
							SingleVariant varBean = allVarBean
									.getVariant(abVariant);
							// gets the values already stored in the existing
							// variant
							if (varBean != null) {
								for (int j = 0; j < varBean.getDiffs().size(); j++) { // Scan
																						// diffs
									SingleDiff oldDiff = (SingleDiff) varBean
											.getDiffs().get(j);
									if (field.equals(oldDiff.getParentField())
											&& id.equals(oldDiff.getParentId())
											&& type.equals(oldDiff
													.getParentType())) {
										oldDiffValues = oldDiff.getValues();
										break;
									}
								}
							}

							// BINARY
							if (isBinaryAttribute) {
								// Bootstrap the Blob Service
								try {
									// The Blob Service is set up before any blob is read or built.
									// If this throws AssetException, the error is passed on
									// unchecked.
									BlobServiceFactory.make(ics);
									List mergedDataList = null;
									if (oldDiffValues == null) {

										// merge insitedata and assetdata to
										// create calculated datalist
										mergedDataList = InsiteUtil
												.normalizeData(ics,
														parentAttributeDef,
														parentAttributeData
																.getDataAsList(),
														insiteAttributeData);
									} else {
										// Each old diff value is an index that names a stored blob
										// row. Every matching row is taken out of the blob list,
										// and its blob object is kept for the merge, so the rows
										// for this field are replaced rather than duplicated.
										ArrayList<BlobObject> oldBlobObjects = new ArrayList<BlobObject>();
										for (int index = 0; index < oldDiffValues.length; index++) {
											// i only moves forward when nothing is removed,
											// because remove(i) shifts the next element into slot
											// i.
											for (int i = 0; i < blobs.size();) {
												WCS_ABTestBlob blob = blobs
														.get(i);
												if (blob.matches(abVariant,
														type, id, field,
														oldDiffValues[index])) {
													oldBlobObjects.add(blob
															.getBlobObject(ics));
													blobs.remove(i);
												} else {
													i++;
												}
											}
										}
										// merge insitedata and stored blob
										// objects to create calculated datalist
										mergedDataList = InsiteUtil
												.normalizeData(ics,
														parentAttributeDef,
														oldBlobObjects,
														insiteAttributeData);
									}

									if (mergedDataList != null) {
										// The diff values count only non-null blob objects,
										// starting at 1. fieldindex instead follows the position
										// in the merged list, also starting at 1. For example, a
										// merged list [a, null, c] gives rows with fieldindex 1
										// and 3 and diff values "1" and "2".
										int blobIndex = 1;
										for (int index = 0; index < mergedDataList
												.size(); index++) {
											BlobObject blobobject = (BlobObject) mergedDataList
													.get(index);
											if (blobobject != null) {
												WCS_ABTestBlob blob = new WCS_ABTestBlob();
												// Throws NumberFormatException if the id part of the
												// asset id is not numeric.
												blob.setAssetid(Long
														.parseLong(id));
												blob.setVariant(abVariant);
												blob.setAssettype(type);
												blob.setFieldname(field);
												blob.setFieldindex(index + 1);
												blob.setBlobvalue(blobobject);

												blobs.add(blob);
												vlist.add(Integer
														.toString(blobIndex++));
											}
										}
									}
								} catch (AssetException e) {
									throw new RuntimeException(e);
								}
							}
							// ASSET
							else if (isAssetAttribute
									|| field.startsWith("Association-named:")) {
								// Asset references and named associations are not merged with
								// older values. The new list replaces them as a whole, and null or
								// empty entries are dropped.
								int size = insiteAttributeData.getData().size();
								for (int index = 0; index < size; index++) {
									Object data = insiteAttributeData.getData()
											.get(index);
									if (null != data
											&& !data.toString().isEmpty()) {
										vlist.add(data.toString());
									}
								}
							}

							// STRING || DATA || DATE
							else {
								List mergedDataList = null;
								// With no earlier diff, the merge starts from the live attribute
								// values of the parent asset. Otherwise it starts from the string
								// values already saved in the variant.
								if (parentAttributeDef == null) {
									// no such attribute: the edited values as they are
									mergedDataList = insiteAttributeData.getData();
								} else if (oldDiffValues == null) {

									// merge insitedata and assetdata to create
									// calculated datalist
									mergedDataList = InsiteUtil
											.normalizeData(
													ics,
													parentAttributeDef,
													parentAttributeData
															.getDataAsList(),
													insiteAttributeData);
								} else {
									ArrayList<String> oldValues = new ArrayList<String>();
									for (int index = 0; index < oldDiffValues.length; index++) {
										oldValues.add(oldDiffValues[index]);
									}
									// merge diffvalues and insitedata to
									// create calculated datalist
									mergedDataList = InsiteUtil.normalizeData(
											ics, parentAttributeDef,
											oldValues, insiteAttributeData);
								}

								if (mergedDataList != null) {
									for (int index = 0; index < mergedDataList
											.size(); index++) {
										Object data = mergedDataList
												.get(index);
										// Dates are stored through Timestamp.toString, which gives
										// the yyyy-mm-dd hh:mm:ss.fffffffff form.
										if (isDateAttribute
												&& data instanceof Date) {
											Timestamp ts = new Timestamp(
													((Date) data).getTime());
											data = ts.toString();
										}
										// if object exists, convert it to
										// string and add to string arraylist
										vlist.add(data == null ? (String) null
												: data.toString());
									}
								}
							}
						} catch (ServiceException e) {
							continue;
						}

						// put the string values into a string array
						String[] values = new String[vlist.size()];
						// If reading the parent asset threw ServiceException, no diff is
						// recorded for this field and earlier values are kept.
						vlist.toArray(values);
						// Plain string values leave valueType unset. Only asset, blob and date
						// values are tagged.
						if (isAssetAttribute
								|| field.startsWith("Association-named:")) {
							diffBean.setValueType("asset");
						} else {
							if (isBinaryAttribute) {
								diffBean.setValueType("blob");
							} else if (isDateAttribute) {
								diffBean.setValueType("date");
							}
						}
						diffBean.setValues(values); // calculated values listed
													// above
						diffBeanMap.put(diffKey, diffBean); // bundle changed
															// fields into hash
															// keyed by type,
															// id, and field
					}
				}
			}
		}

		if (slotBeans != null) {
			for (SlotBean insiteSlot : slotBeans) {
				String type = insiteSlot.getPrimaryAssetId().substring(0,
						insiteSlot.getPrimaryAssetId().indexOf(':'));
				String id = insiteSlot.getPrimaryAssetId().substring(
						insiteSlot.getPrimaryAssetId().indexOf(':') + 1);
				String slotName = insiteSlot.getName();
				String templateName = insiteSlot.getTemplateName();
				Map<String, List<String>> arguments = insiteSlot.getArguments();

				SingleSlot slotBean = new SingleSlot();
				slotBean.setParentType(type);
				slotBean.setParentId(id);
				slotBean.setSlotName(slotName);
				slotBean.setTemplateName(templateName);
				slotBean.setArguments(arguments);
				slotBean.setTemplateNameChanged(insiteSlot
						.isTemplateNameChanged());
				slotBean.setArgumentsChanged(insiteSlot.isArgumentsChanged());
				slotBean.setSite(insiteSlot.getSite());
				slotBean.setContext(insiteSlot.getContext());
				slotBean.setPermissions(insiteSlot.getPermissions());
				slotBean.setAssetId(insiteSlot.getAssetId());
				slotBean.setAssetTypes(insiteSlot.getAssetTypes());
				slotBean.setPageUrl(insiteSlot.getPageUrl());
				String slotKey = type + "-" + id + "-" + slotName;

				slotBeanMap.put(slotKey, slotBean);
			}
		}
		// Existing variant: matching diffs and slots are updated where they stand and the rest are
		// appended. Missing variant: a new one is built from the new items only and added to
		// allVarBean.
		SingleVariant varBean = allVarBean.getVariant(abVariant);

		if (varBean != null) {
			for (int j = 0; j < varBean.getDiffs().size(); j++) {
				SingleDiff diffBean = (SingleDiff) varBean.getDiffs().get(j);
				String diffKey = diffBean.getParentType() + "-"
						+ diffBean.getParentId() + "-"
						+ diffBean.getParentField();
				// Removing the entry here marks it as used, so that the loop below appends only
				// keys the variant did not already have. Only the values are replaced; the old
				// diff keeps its value type.
				SingleDiff newDiffbean = diffBeanMap.remove(diffKey);
				if (newDiffbean != null) {
					// replace the old values with the new ones
					diffBean.setValues(newDiffbean.getValues());
				}
			}
			for (SingleDiff diffBean : diffBeanMap.values()) {
				varBean.getDiffs().add(diffBean);
			}

			// Deletions run after the merge so that they also drop diffs added in this same call,
			// along with their blob rows.
			filterDiffs(abVariant, varBean.getDiffs(), itemsToDelete, ics,
					blobs);

			// Slots section
			for (int j = 0; j < varBean.getSlots().size(); j++) {
				SingleSlot slotBean = (SingleSlot) varBean.getSlots().get(j);
				String slotKey = slotBean.getParentType() + "-"
						+ slotBean.getParentId() + "-" + slotBean.getSlotName();
				SingleSlot newSlotbean = slotBeanMap.remove(slotKey);
				if (newSlotbean != null) {
					// Only the template name and the arguments of an existing slot are updated.
					// Its other fields keep their stored values.
					slotBean.setTemplateName(newSlotbean.getTemplateName());
					slotBean.setArguments(newSlotbean.getArguments());
				}
			}
			for (SingleSlot slotBean : slotBeanMap.values()) {
				varBean.getSlots().add(slotBean);
			}
			filterSlots(varBean.getSlots(), itemsToDelete);
		} else {
			varBean = new SingleVariant();
			varBean.setName(abVariant);
			for (SingleDiff diffBean : diffBeanMap.values()) {
				varBean.getDiffs().add(diffBean);
			}

			filterDiffs(abVariant, varBean.getDiffs(), itemsToDelete, ics,
					blobs);

			// Slots section
			for (SingleSlot slotBean : slotBeanMap.values()) {
				varBean.getSlots().add(slotBean);
			}
			filterSlots(varBean.getSlots(), itemsToDelete);

			allVarBean.getVariants().add(varBean);
		}

		// Persist to the AB Test Asset
		ObjectMapper mapper = new ObjectMapper();
		// The whole AllVariants bean, with every variant and not only the edited one, is
		// serialized and replaces the stored JSON.
		JsonNode root = mapper.valueToTree(allVarBean);
		String jsonInAsset = root.toString();

		abAsset.getAttributeData("variants").setData(jsonInAsset);
		if (abAsset.getAttributeData("blobs") != null) {
			abAsset.getAttributeData("blobs").setData(blobs);
		}
	}

	/**
	 * Removes each diff whose type, id and field equal those of any item to delete. For blob
	 * diffs, it also removes from blobs every row that matches the variant, the item and one of
	 * the diff's index values. Nothing happens when diffs or itemsToDelete is null.
	 */
	private static void filterDiffs(String abVariant, List<SingleDiff> diffs,
			List<SingleItemKey> itemsToDelete, ICS ics,
			List<WCS_ABTestBlob> blobs) {

		if (diffs != null && itemsToDelete != null) {
			for (SingleItemKey itemToDelete : itemsToDelete) {
				// Removing through the iterator avoids ConcurrentModificationException while the
				// list is being walked.
				for (Iterator<SingleDiff> it = diffs.iterator(); it.hasNext();) {
					SingleDiff diff = it.next();
					if (diff.getParentType().equals(itemToDelete.getType())
							&& diff.getParentId().equals(itemToDelete.getId())
							&& diff.getParentField().equals(
									itemToDelete.getName())) {
						System.out.println("REMOVING:  "
								+ diff.getParentType() + "-"
								+ diff.getParentId() + "-"
								+ diff.getParentField());
						// if it is a blob, delete it too
						if ("blob".equals(diff.getValueType())) {
							String[] oldDiffValues = diff.getValues();
							for (int index = 0; index < oldDiffValues.length; index++) {
								// As in the merge, i moves forward only when no row is removed at
								// that position.
								for (int i = 0; i < blobs.size();) {
									WCS_ABTestBlob blob = blobs.get(i);
									if (blob.matches(abVariant,
											diff.getParentType(),
											diff.getParentId(),
											diff.getParentField(),
											oldDiffValues[index])) {
										blobs.remove(i);
									} else {
										i++;
									}
								}
							}
						}
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * Removes each slot whose parent type, parent id and slot name equal the type, id and name of
	 * any item to delete. Nothing happens when either list is null.
	 */
	private static void filterSlots(List<SingleSlot> slots,
			List<SingleItemKey> itemsToDelete) {

		if (slots != null && itemsToDelete != null) {
			for (SingleItemKey itemToDelete : itemsToDelete) {
				for (Iterator<SingleSlot> it = slots.iterator(); it.hasNext();) {
					SingleSlot slot = it.next();
					if (slot.getParentType().equals(itemToDelete.getType())
							&& slot.getParentId().equals(itemToDelete.getId())
							&& slot.getSlotName()
									.equals(itemToDelete.getName())) {
						System.out.println("REMOVING:  " + slot.getParentType()
								+ "-" + slot.getParentId() + "-"
								+ slot.getSlotName());
						it.remove();
					}
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private static BlobObject.BlobAddress _getMungoBlobsBlobAddress(
			Object blobid) {
		return new BlobAddressImpl("MungoBlobs", "id", blobid, "urldata");
	}
}
