package com.ralbevex.services.dao.helper.validator;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.exception.ValidationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UniqueValidator extends FieldValidator {
	public static Log DATA_LOG = LogFactory
			.getLog("oracle.wcsites.services");

	protected UniqueValidator(ICS ics) {
		super(ics);
	}

	/*
	 * This validator checks to see if the value is unique or not. If the value
	 * is not unique, then it throws the error
	 * singleuniqueattributeviolation.
	 */
	@Override
	public void validate(AssetId assetId, AttributeData attributeData)
			throws ValidationException {
		// check the AttributeData
		List<Object> listData = _normalizeData(attributeData.getDataAsList());
		if (listData.isEmpty()) {
			// do nothing
			return;
		}

		// get the AttributeName
		String attributeName = attributeData.getAttributeName();

		try {
			// get the subtype of the asset
			String subtype = AssetUtil.getSubtype(ics, assetId);

			for (Object val : listData) {
				AssetDataManagerImpl adm = new AssetDataManagerImpl(ics);
				if (val instanceof AssetId
						&& val.toString().contains(":"))
					// asset specified by assetType:assetId
					val = val.toString().split(":")[1];

				Condition validationCondition = ConditionFactory
						.createCondition(attributeName, OpTypeEnum.EQUALS, val
								.toString());

				Query q = new SimpleQuery(assetId.getType(), subtype,
						validationCondition, null);
				q.getProperties().setReadAll(true);

				Iterable iterable = adm.read(q);

				if (iterable != null) {
					// if a record is returned, then the value of the attribute
					// has already been used by another asset.So, unique
					// validation fails
					if (iterable.iterator().hasNext()) {
						AssetData assetData = (AssetData) iterable.iterator()
								.next();
						// check is the asset is the same as the one being
						// saved.
						if (!assetData.getAssetId().equals(assetId)) {
							// throw error
							Map<String, String> variableMap = new HashMap<String, String>();
							variableMap.put("displayname", getAttributeLabel(
									attributeData.getAttributeDef()));

							throw new ValidationException(
									LocalizedMessages.singleuniqueattributeviolation
											.getLocalizedValue(ics,
													variableMap));
						}
					}
				}
			}
		} catch (AssetAccessException e) {
			UniqueValidator.DATA_LOG
					.error("error in querying the asset in UniqueValidator AttributeName: "
							+ attributeName, e);
			throw new ValidationException(
					"error in querying the asset in UniqueValidator AttributeName: "
							+ attributeName);
		}

	}
}
