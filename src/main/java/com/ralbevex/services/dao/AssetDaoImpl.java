/*
 * Provides asset data access for the services layer: checking existence, reading, validating and
 * saving, voiding assets, sharing them with sites, listing the sites where a type is enabled or an
 * asset is shared, and stripping references to an asset from the assets that hold it. A save
 * validates first, then runs the asset type's PreUpdate element, then inserts or updates through
 * AssetDataManager, then runs PostUpdate, and finally computes tree refresh keys. Element and tag
 * work runs inside ServiceWrapper instances against the request's ICS. Input goes in through ICS
 * variables and objects, and results come back through ICS variables, lists and errno, so the
 * order of SetVar, call and GetVar or GetErrno matters. Failures surface both as
 * DataAccessException and as per-asset messages in the caller's collector.
 */
package com.ralbevex.services.dao;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.VersioningService;
import com.ralbevex.services.beans.asset.AssetSaveStatusBean;
import com.ralbevex.services.beans.asset.VersionBean;
import com.ralbevex.services.beans.entity.SiteBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.dao.helper.Tags;
import com.ralbevex.services.dao.helper.asset.AssetDataHelper;
import com.ralbevex.services.dao.helper.validator.FieldValidator;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.exception.TagsException;
import com.ralbevex.services.exception.ValidationException;
import com.ralbevex.services.helper.ServiceWrapper;
import com.ralbevex.services.helper.WrapperService;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class AssetDaoImpl extends AbstractDataAccessObject implements AssetDao {

    private static final String ASSET = "asset";

    private static final String KEY = "key";

    /**
     * Marker value in a rule map's "key" entry that resetRulesSetMap replaces with the id
     * generated for a newly inserted asset.
     */
    private static final String THIS = "this";

    private static final String PAGE = "Page";

    /**
     * Prefix joined with an asset id to form the refresh key added when an existing asset is
     * edited; for example, id 42 gives "Parent:42".
     */
    private static final String PARENT2 = "Parent:";

    /**
     * Refresh key added when a newly created Page has no tree-node parent.
     */
    private static final String SELF_UNPLACED_PAGES = "Self:UnplacedPages";

    /**
     * Prefix joined with the asset type for a newly created asset that is not a Page; for example,
     * type Product gives "Self:Dummy__Product".
     */
    private static final String SELF_DUMMY = "Self:Dummy__";

    /**
     * Prefix joined with the asset type when the saved asset has no parents at all.
     */
    private static final String ROOT = "Root:";

    /**
     * Prefix joined with a parent or tree-node id to name that node's refresh key.
     */
    private static final String SELF = "Self:";

    /**
     * Update type passed to the PreUpdate and PostUpdate elements while an asset is being deleted,
     * alongside "create" and "edit" from save.
     */
    private static final String DELETE = "delete";

    /**
     * Argument name that selects the command run by the EnableAssetTypePub element.
     */
    private static final String UPCOMMAND = "upcommand";

    /**
     * ICS variable and element argument name that carries the asset type into every element call
     * made here.
     */
    private static final String ASSET_TYPE = "AssetType";

    private static final String ASSET_ID = "id";

    private static final String ASSET_VARIABLE_NAME = "assetVariableName";

    /**
     * ICS object name under which the CloseAssignments element leaves the loaded asset, which
     * delete then reads back with GetObj.
     */
    private static final String THE_CURRENT_ASSET = "theCurrentAsset";

    /**
     * Attribute names that _verifyData skips entirely, so they get neither date parsing nor field
     * validation.
     */
    private final List<String> systemAttributes = Arrays.asList(new String[] { "id", "status", "Publist", "renderid",
        "flextemplateid", "flexgrouptemplateid" });

    /** {@inheritDoc} */
    @Override
    public boolean exists(AssetId assetId) throws DataAccessException {
        // Rows whose status is 'VO' are excluded, so an asset in that status reports false. The
        // asset type is used directly as the table name.
        final String query = "select id from " + assetId.getType() + " where id=? and status != 'VO'";
        // The asset type is also passed as the statement's table list, and the next line binds
        // parameter 0 to that table's id column so the long value is typed correctly.
        PreparedStmt ps = new PreparedStmt(query, Arrays.asList(new String[]{assetId.getType()}));
        ps.setElement(0, assetId.getType(), "id");

        StatementParam param = ps.newParam();
        param.setLong(0, assetId.getId());
        IList results = getICS().SQL(ps, param, true);
        // True when at least one matching row came back.
        return GenericUtil.isNotEmpty(results);
    }

    /** {@inheritDoc} */
    @Override
    public AssetData read(AssetId assetId) throws DataAccessException {
        AssetData data = null;
        // An invalid id returns null instead of throwing; delete relies on that null to report
        // unableToLoadAsset.
        if (GenericUtil.isValidAssetId(assetId)) {
            data = AssetDataHelper.getAssetData(getService().getICS(), assetId);
        }

        return data;
    }

    /** {@inheritDoc} */
    @Override
    public AssetData read(AssetId assetId, List<String> fieldNames) throws DataAccessException {

        try {
            Session ses = SessionFactory.getSession(getService().getICS());
            // Loads only the named attributes through the asset API manager instead of the full
            // asset.
            AssetDataManager adm = (AssetDataManager) ses.getManager("com.ralbevex.assetapi.data.AssetDataManager");
            AssetData data = adm.readAttributes(assetId, fieldNames);
            return data;
        } catch (Exception ex) {
            dataLogger.error("Could not load the asset for the assetId: " + assetId);
            throw new DataAccessException(ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public AssetSaveStatusBean save(AssetData assetData, MessageCollectors.SaveAssetsMessageCollector collector)
        throws DataAccessException {

        AssetSaveStatusBean status = new AssetSaveStatusBean();
        // When validation fails the bean is returned with only its default values, so success is
        // never set to true, nothing is stored, no element runs, and the reasons sit in the
        // collector.
        if (!_verifyData(assetData, collector)) {
            return status;
        }

        // adding assetData to save status object for refreshvals
        status.setAssetData(assetData);
        final AssetId assetId = assetData.getAssetId();
        final String type = assetId.getType();
        // An id below 1 means a new asset. For example, ids 0 and -1 give "create" and id 42 gives
        // "edit"; the same value goes to both PreUpdate and PostUpdate.
        final String updatetype = assetId.getId() < 1 ? "create" : "edit";

        long startTime = System.currentTimeMillis();
        // Before anything, call PreUpdate
        _preUpdate(assetData, updatetype);

        if (timeLogger.isDebugEnabled()) timeLogger.debug("PreUpdate took " + (System.currentTimeMillis() - startTime)
            + "ms for " + assetId);

        // This runs after PreUpdate, so the element sees the incoming status. The stored record
        // for an edit always gets status "ED".
        if ("edit".equals(updatetype)) {
            final AttributeData attrData = assetData.getAttributeData("status");
            attrData.setData("ED");
            List<Object> dataList = new ArrayList<Object>();
            dataList.add("ED");
        }

        startTime = System.currentTimeMillis();

        AssetData originalAssetData = null;
        Session ses = SessionFactory.getSession(getService().getICS());
        // The manager comes from the session bound to this request's ICS, so reads and writes
        // share its context.
        AssetDataManager dataMgr = (AssetDataManager) ses.getManager(AssetDataManager.class.getName());

        try {
            // The stored copy is read before the update so extractRefreshKeys can compare old
            // parents with new ones; for inserts it stays null, which selects the "new asset"
            // keys.
            if (assetData.getAssetId().getId() > 0) {
                originalAssetData = dataMgr.read(Arrays.asList(assetData.getAssetId())).iterator().next();
                dataMgr.update(Collections.singletonList(assetData), true);
            } else {
                AssetId _oldAssetId = assetData.getAssetId();
                // A new id is generated and parsed as a long. A non-numeric result becomes -1
                // through NumberUtils.toLong.
                assetData.setAssetId(new AssetIdImpl(_oldAssetId.getType(), NumberUtils.toLong(getService().getICS()
                    .genID(true), -1L)));
                // Must run after the new id is assigned, because rule entries keyed "this" are
                // pointed at that id.
                setRulesMap(assetData);
                dataMgr.insert(Arrays.asList(assetData));

            }
        } catch (AssetAccessException e) {
            // A storage failure aborts the save before PostUpdate, so no status bean is returned.
            throw new DataAccessException(e);
        }

        if (timeLogger.isDebugEnabled()) timeLogger.debug("Save took " + (System.currentTimeMillis() - startTime)
            + "ms for " + assetId);

        startTime = System.currentTimeMillis();
        // After everything, call PostUpdate
        _postUpdate(assetData, updatetype);
        if (timeLogger.isDebugEnabled()) timeLogger.debug("PostUpdate took " + (System.currentTimeMillis() - startTime)
            + "ms for " + assetId);

        setSaveStatusData(status, originalAssetData, assetData);
        return status;
    }

    /**
     * Applies the "this" replacement to the three rule-set attributes. Each call ignores an
     * attribute that is absent or empty.
     */
    private void setRulesMap(AssetData assetData) {

        resetRulesSetMap(assetData.getAssetId(), assetData.getAttributeData("selrulesetmap"));

        resetRulesSetMap(assetData.getAssetId(), assetData.getAttributeData("discrulesetmap"));

        resetRulesSetMap(assetData.getAssetId(), assetData.getAttributeData("rulesetmap"));

    }

    /**
     * Each list entry is an AttributeData whose data is a Map holding "asset" and "key"
     * AttributeData. Only entries whose key data equals "this" have their asset replaced with the
     * given id; entries with a null map, or missing either entry, are left alone.
     */
    private void resetRulesSetMap(AssetId assetId, AttributeData rulesAttributeData) {
        if (rulesAttributeData == null || rulesAttributeData.getDataAsList().size() <= 0) {
            return;
        }

        for (int index = 0; index < rulesAttributeData.getDataAsList().size(); index++) {
            AttributeData rulesData = (AttributeData) rulesAttributeData.getDataAsList().get(index);
            Map rulesMap = (Map) rulesData.getData();
            if (rulesMap != null) {
                AttributeData assetRulesData = (AttributeData) rulesMap.get("asset");
                AttributeData keyData = (AttributeData) rulesMap.get("key");
                if (assetRulesData != null && keyData != null && THIS.equals(keyData.getData())) {
                    assetRulesData.setData(assetId);
                }
            }
        }
    }

    /**
     * Reached only after a completed save, so a bean from this path always reports success and
     * carries the refresh keys.
     */
    private void setSaveStatusData(AssetSaveStatusBean status, AssetData originalAssetData, AssetData assetData)
        throws DataAccessException {
        status.setSuccess(true);
        status.setRefreshKeys(extractRefreshKeys(originalAssetData, assetData));
    }

    /**
     * Builds the tree nodes a client should reload. For example, a new Product with parents 5 and
     * 7 gives [Self:5, Self:7, Self:Dummy__Product]. An edit of asset 42 with no current parents
     * whose stored copy had parent 5 gives [Root:Product, Parent:42, Self:5].
     */
    private List<String> extractRefreshKeys(AssetData oldAssetData, AssetData newAssetData) throws DataAccessException {
        final List<String> refreshKeys = new ArrayList<String>();

        try {
            final AssetId assetId = newAssetData.getAssetId();
            // Current parents each contribute a Self key; with none, the type's root node is
            // refreshed instead.
            if (CollectionUtils.isNotEmpty(newAssetData.getParents())) {
                for (AssetId parent : newAssetData.getParents()) {
                    refreshKeys.add(SELF + parent.getId());
                }
            } else {
                refreshKeys.add(ROOT + assetId.getType());
            }

            if (oldAssetData == null) {
                // A new Page is refreshed under its tree-node parent, or under the unplaced-pages
                // node when it has none.
                if (assetId.getType().equals(PAGE)) {
                    AssetId treeNodeParentAssetId = newAssetData.getTreeNodeParentAssetId();
                    if (treeNodeParentAssetId == null) {
                        refreshKeys.add(SELF_UNPLACED_PAGES);
                    } else {
                        refreshKeys.add(SELF + treeNodeParentAssetId.getId());
                    }
                } else {
                    refreshKeys.add(SELF_DUMMY + assetId.getType());
                }
            } else {
                refreshKeys.add(PARENT2 + assetId.getId());

                // Old parents are added only when absent, so a parent kept across the edit appears
                // once.
                if (CollectionUtils.isNotEmpty(oldAssetData.getParents())) {
                    for (AssetId parent : oldAssetData.getParents()) {
                        String parentkey = SELF + parent.getId();
                        if (!refreshKeys.contains(parentkey)) {
                            refreshKeys.add(parentkey);
                        }
                    }
                }
            }
        } catch (AssetAccessException e) {
            throw new DataAccessException(e);
        }
        return refreshKeys;

    }

    /* call PreUpdate */
    private void _preUpdate(AssetData assetdata, String updatetype) throws DataAccessException {
        // The element path is built from the asset type, so each type can supply its own PreUpdate
        // element.
        final String assetType = assetdata.getAssetId().getType();
        final String elementName = "OpenMarket/Xcelerate/AssetType/" + assetType + "/PreUpdate";

        _update(elementName, assetType, assetdata, updatetype);

    }

    /* call PostUpdate */
    private void _postUpdate(AssetData assetdata, String updatetype) throws DataAccessException {
        final String assetType = assetdata.getAssetId().getType();
        final String elementName = "OpenMarket/Xcelerate/AssetType/" + assetType + "/PostUpdate";

        _update(elementName, assetType, assetdata, updatetype);

    }

    /**
     * Runs one asset type element inside a ServiceWrapper. Inputs are passed through ICS: the
     * type, a services marker, the update type (create, edit or delete), the AssetData itself as
     * curAssetObject so the element can inspect or change it before storage, and the service
     * response.
     */
    private void _update(final String elementName, final String assetType, final AssetData assetdata,
        final String updateType) throws DataAccessException {
        ServiceWrapper<Void> wrapper = new ServiceWrapper<Void>(new WrapperService<Void>() {
            @Override
            public Void run(ICS ics) throws ServiceException {
                ics.SetVar(ASSET_TYPE, assetType);
                ics.SetVar("cs_environment", "services");
                ics.SetVar("servicesUpdate", "servicesUpdate");
                ics.SetVar("servicesUpdateType", updateType);
                ics.SetObj("curAssetObject", assetdata);
                ics.SetObj("serviceResponse", getResponse());

                try {
                    // An element failure is converted to ServiceException inside the wrapper, then
                    // logged and rethrown as DataAccessException, so a failing PreUpdate stops a
                    // save before anything is stored.
                    Tags.callElement(ics, elementName, new FTValList());
                } catch (TagsException e) {
                    throw new ServiceException(e);
                }
                return null;
            }
        }, getService().getICS());
        try {
            wrapper.run();
        } catch (ServiceException ex) {
            dataLogger.error(ex);
            throw new DataAccessException(ex);
        }

    }

    /**
     * Verify all input data
     * 
     * @param assetData
     * @param collector
     * @return true if all data is valid
     */
    private boolean _verifyData(AssetData assetData, MessageCollectors.SaveAssetsMessageCollector collector) {
        // Checks every attribute instead of stopping at the first failure, so the collector can
        // gather all problems from one pass; the result is false if any check failed.
        boolean bValid = true;

        /* First check the start date and end date */
        ArrayList<AttributeData> listData = new ArrayList<AttributeData>();
        // Works on a separate list filled from the asset's attribute data.
        listData.addAll(assetData.getAttributeData());
        Date startDt = null, endDt = null;
        for (AttributeData atData : listData) {
            /*
             * We need to skip the system required attributes
             */
            String attributeName = atData.getAttributeName();
            if (systemAttributes.contains(attributeName)) {
                continue;
            }
            dataLogger.debug("Validating AttributeName: " + attributeName);

            /*
             * An empty date value is not parsed.
             */
            if (attributeName.equals("startdate") && atData.getDataAsList().size() > 0) {
                // means we have to compare this with enddate
                dataLogger.debug("Validating StartDate");
                Object date = atData.getDataAsList().get(0);
                if (date instanceof Date) {
                    startDt = (Date) date;
                } else if (!date.equals("")) {
                    try {
                        startDt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(atData
                            .getDataAsList().get(0).toString());
                    } catch (ParseException e) {
                        dataLogger.error(e);
                        bValid = false;
                    }
                }
            }

            if (attributeName.equals("enddate") && atData.getDataAsList().size() > 0) {
                dataLogger.debug("Validating End Date");
                Object date = atData.getDataAsList().get(0);
                if (date instanceof Date) {
                    endDt = (Date) date;
                }
                // Empty date indicates no end date was specified.
                else if (!date.equals("")) {
                    try {
                        endDt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date.toString());
                    } catch (ParseException e) {
                        dataLogger.error(e);
                        bValid = false;
                    }
                }
            }
            // Every non-system attribute, including the two dates, also goes through field
            // validation. A ValidationException thrown from it is recorded as the message for this
            // asset.
            try {
                if (!_validateAttributeData(assetData.getAssetId(), atData, collector)) {
                    bValid = false;
                }
            } catch (ValidationException e) {
                bValid = false;
                collector.addSaveAssetStatus(assetData.getAssetId(), e.getMessage());
            }
        }

        // The date comparison runs after the loop because startdate and enddate can appear in
        // either order among the attributes.
        if (!_validateStartEndDates(startDt, endDt)) {
            bValid = false;
            collector.addSaveAssetStatus(assetData.getAssetId(),
                LocalizedMessages.startDateCannotBeAfterEndDate.getLocalizedValue(getService().getICS()));
        }

        // Attribute checks are followed by checks on mandatory parents.
        if (!_validateAssetData(assetData, collector)) {
            bValid = false;
        }
        return bValid;
    }

    /**
     * Fails only when both dates exist and the start is strictly later. For example, a start one
     * millisecond after the end fails, while equal instants or either date missing pass.
     */
    private boolean _validateStartEndDates(Date startDt, Date endDt) {
        /*
         * Validate that the start date is not after the end date
         */
        if (startDt == null && endDt == null) {
            return true;
        } else if (startDt == null && endDt != null) {
            return true;
        } else if (startDt != null && endDt == null) {
            return true;
        } else if (startDt.getTime() > endDt.getTime()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Rejects input containing any of eight characters, and also rejects null. For example, "Home
     * Page" passes and "A:B" fails.
     */
    private boolean _isCleanString(String inputData, boolean isStrict) {
        /*
         * We do a direct search to see if the string contains certain characters; if any is found, return false.
         */
        String[] invalidCharacters = new String[]{"<", ">", "'", "\"", ";", ":", "?", "%"};
        ArrayList<String> invalidCharList = new ArrayList<String>(Arrays.asList(invalidCharacters));

        if (inputData != null) {
            /*
             * if any of these characters are found, we return false
             */
            for (String invalidString : invalidCharList) {
                if (-1 != inputData.indexOf(invalidString)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the passed {@code AttributeDef} belongs to a name field.
     * 
     * @param def
     * @return true if it is the name metadata attribute
     */
    private boolean _isNameField(AttributeDef def) {
        // True only for the metadata attribute called "name"; a flex attribute with that name does
        // not count.
        return "name".equals(def.getName()) && def.isMetaDataAttribute();
    }

    /**
     * Validates the passed {@link AttributeData} and adds a 'Save Asset Status' to the collector if validation fails.
     * 
     * @param assetId
     * @param atData
     * @param collector
     * @return true if the attribute data is valid
     * @throws ValidationException
     */
    private boolean _validateAttributeData(final AssetId assetId, final AttributeData atData,
        final MessageCollectors.SaveAssetsMessageCollector collector) throws ValidationException {

        boolean bValid = true;
        FieldValidator validator = null;
        // The type-specific validator may be null when the attribute definition has none.
        validator = FieldValidator.getValidator(getService().getICS(), atData.getAttributeDef());
        boolean bRequired = atData.getAttributeDef().isDataMandatory();
        // Uniqueness applies only when the definition's value count is SINGLEUNIQUE.
        boolean isUnique = atData.getAttributeDef().getProperties().getValueCount()
            == AttributeDefProperties.ValueCount.SINGLEUNIQUE;

        // With no requirement, no uniqueness and no validator, there is nothing to check and the
        // attribute passes.
        if (!bRequired && !isUnique && validator == null) {
            return true;
        }

        boolean isStrict = true;

        if (_isNameField(atData.getAttributeDef())) {
            // Only the first value of the name field is checked for disallowed characters. A
            // failure is reported as a collector message.
            if (atData.getDataAsList().size() > 0
                && !this._isCleanString((String) atData.getDataAsList().get(0), isStrict)) {
                collector.addSaveAssetStatus(assetId, LocalizedMessages.invalidCharacterNotAllowed
                    .getLocalizedValue(getService().getICS()));
                bValid = false;
            }
        }

        /*
         * Uniqueness and mandatory checks as specified in the Attribute Definition.
         */

        if (isUnique) {
            try {
                // A uniqueness failure is also added to the service response's messages, unlike
                // the other checks here.
                FieldValidator.getUniqueValidator(getService().getICS()).validate(assetId, atData);
            } catch (final ValidationException e) {
                getService().getResponse().getMessages().add(e.getMessage());
                collector.addSaveAssetStatus(assetId, e.getMessage());
                bValid = false;
            }
        }

        if (bRequired) {
            try {
                FieldValidator.getRequiredValidator(getService().getICS()).validate(assetId, atData);
            } catch (ValidationException e) {
                collector.addSaveAssetStatus(assetId, e.getMessage());
                bValid = false;
            }
        }

        if (atData.getDataAsList() != null) {
            /*
             * Any other validation is then applied based on the data type of the attribute.
             */

            if (validator != null) {
                try {
                    // The type validator is called without an asset id, unlike the uniqueness and
                    // required validators.
                    validator.validate(null, atData);
                } catch (ValidationException e) {
                    collector.addSaveAssetStatus(assetId, e.getMessage());
                    bValid = false;
                }
            }
        }

        return bValid;
    }

    /**
     * For each parent definition marked mandatory, the asset must have at least one immediate
     * parent under that name; otherwise a displayNameIsRequiredField message naming the parent is
     * added.
     */
    private boolean _validateAssetData(AssetData assetData, MessageCollectors.SaveAssetsMessageCollector collector) {

        boolean bValid = true;

        dataLogger.debug("in _validateAssetData");

        /*
         * we need to first check if we have any parent attributes in the asset type and if the parent is mandatory. If
         * items are found and are mandatory, then list should be non-empty
         */
        List<AttributeDef> parentDefs = assetData.getAssetTypeDef().getParentDefs();

        for (AttributeDef attributeDef : parentDefs) {
            String parentName = attributeDef.getName();
            dataLogger.debug("Validating parent:" + parentName);

            if (attributeDef.isDataMandatory()) {
                // Lets get the parent's data from the assetData and if it is
                // empty throw error.
                List<AssetId> data = new ArrayList<AssetId>();

                try {
                    // When reading the parents fails, a message is added and data remains the
                    // empty list created above.
                    data = assetData.getImmediateParents(parentName);
                } catch (AssetAccessException e) {
                    Map<String, String> variableMap = new HashMap<String, String>();
                    variableMap.put("displayname", parentName);

                    collector.addSaveAssetStatus(assetData.getAssetId(),
                        LocalizedMessages.displayNameIsRequiredField.getLocalizedValue(getService().getICS(),
                            variableMap));
                    bValid = false;
                }

                if (data.isEmpty() || (data.size() < 1)
                    || ((data.size() == 1) && ("".equals(data.get(0))))) {
                    Map<String, String> variableMap = new HashMap<String, String>();
                    variableMap.put("displayname", parentName);

                    collector.addSaveAssetStatus(assetData.getAssetId(),
                        LocalizedMessages.displayNameIsRequiredField.getLocalizedValue(getService().getICS(),
                            variableMap));
                    bValid = false;
                }
            }
        }

        return bValid;
    }

    /** {@inheritDoc} */
    @Override
    public boolean delete(final AssetId assetId, final MessageCollectors.DeleteAssetsMessageCollector collector)
        throws DataAccessException {

        // Guarded so the message string is built only when debug logging is on.
        if (dataLogger.isDebugEnabled()) {
            dataLogger.debug("Attempting to delete " + assetId);
        }

        // Loading first both confirms the asset exists and gives the AssetData that PreUpdate and
        // PostUpdate receive.
        final AssetData assetData = read(assetId);

        if (assetData == null) {
            collector.addMessage(assetId, LocalizedMessages.unableToLoadAsset.getLocalizedValue(getICS()));
            return false;
        }

        // The whole delete runs in one wrapper. Steps go in this order: PreUpdate, close workflow
        // assignments, check out if revision tracked, void, PostUpdate, then check in. A
        // ServiceException at any step stops the remaining steps, but an asset checked out here is
        // checked in again when voiding or PostUpdate fails.
        ServiceWrapper<Void> wrapper = new ServiceWrapper<Void>(new WrapperService<Void>() {
            @Override
            public Void run(ICS ics) throws ServiceException {
                try {
                    ics.SetVar(ASSET_TYPE, assetId.getType());
                    ics.SetVar(ASSET_ID, String.valueOf(assetId.getId()));
                    ics.SetVar("dashUpdate", "dashUpdate");
                    ics.SetVar("dashUpdateType", "delete");

                    // Clears ICS errno before any element work so that earlier errors do not carry
                    // into this delete.
                    ics.ClearErrno();

                    long startTime = System.currentTimeMillis();

                    boolean isProxy = false;
                    try {
                        // Proxy asset types skip both PreUpdate and PostUpdate; the voiding and
                        // versioning steps still run.
                        isProxy = AssetUtil.isProxyAssetType(ics, assetId.getType());
                    } catch (AssetAccessException e) {
                        throw new ServiceException(e.getMessage());
                    }
                    if (!isProxy) {
                        // Before anything, call PreUpdate
                        _preUpdate(assetData, DELETE);
                    }
                    if (timeLogger.isDebugEnabled())
                        timeLogger.debug("Pre-Update took " + (System.currentTimeMillis() - startTime) + "ms for "
                            + assetData.getAssetId());

                    // closeassignments on the asset
                    FTValList args = new FTValList();
                    args.setValString(ASSET_TYPE, assetId.getType());
                    args.setValString(ASSET_ID, String.valueOf(assetId.getId()));
                    args.setValString(ASSET_VARIABLE_NAME, THE_CURRENT_ASSET);
                    // Besides closing assignments, this element is expected to leave the loaded
                    // asset in ICS under theCurrentAsset; the null check below fails the delete
                    // when it did not.
                    Tags.callElement(ics, "OpenMarket/Xcelerate/Actions/Workflow/CloseAssignments", args);

                    startTime = System.currentTimeMillis();
                    final IAsset assetObj = (IAsset) ics.GetObj(THE_CURRENT_ASSET);
                    if (assetObj == null) {
                        throw new ServiceException("Asset was not loaded into ICS");
                    }

                    VersioningService vSvc = getService().getManager().getVersioningService();
                    boolean isRevisionTracked = vSvc.isTracked(assetId.getType());
                    VersionBean vb = null;
                    MessageCollectors.VersioningMessageCollector vc = null;

                    if (isRevisionTracked) {
                        vc = new MessageCollectors.VersioningMessageCollector();
                        VersionBean versionBean = vSvc.getCurrentRevision(assetId);
                        try {

                            // When the asset is checked out by another user, the delete fails with
                            // a message naming that user. When it is checked out by the current
                            // user, the delete goes ahead without a new checkout.
                            if (versionBean.isCheckedOut()) {
                                if (!versionBean.getCheckedOutBy().equals(GenericUtil.getLoggedInUser(ics))) {
                                    Map<String, String> icsVars = new HashMap<String, String>();
                                    icsVars.put("lockedby", versionBean.getCheckedOutBy().getName());
                                    throw new ServiceException(LocalizedMessages.checkedoutToUserName
                                        .getLocalizedValue(ics, icsVars));
                                }
                            } else {
                                // Check out asset.
                                vb = vSvc.checkout(assetId, vc);
                                if (vb == null) {
                                    MessageCollectors.MessagesUtil.collect(collector, vc);
                                    throw new ServiceException(vc.getMessage());
                                }
                            }
                        } catch (AssetException e) {
                            throw new ServiceException(e.getMessage());
                        }
                    }

                    boolean updated = false;
                    try {
                        // Voids the loaded asset object rather than removing its row.
                        assetObj.Void(ics);

                        if (timeLogger.isDebugEnabled())
                            timeLogger.debug("Asset-Void took " + (System.currentTimeMillis() - startTime) + "ms for "
                                + assetData.getAssetId());

                        startTime = System.currentTimeMillis();
                        // After everything, call PostUpdate
                        if (!isProxy) {
                            _postUpdate(assetData, DELETE);
                        }
                        if (timeLogger.isDebugEnabled()) timeLogger.debug("Post-Update took "
                            + (System.currentTimeMillis() - startTime) + "ms for " + assetData.getAssetId());
                        updated = true;
                    } finally {
                        if (!updated && vb != null) {
                            vSvc.checkin(assetId, LocalizedMessages.versionbyDelete.getLocalizedValue(ics), false, vc);
                        }
                    }
                    if (isRevisionTracked) {
                        String comment = LocalizedMessages.versionbyDelete.getLocalizedValue(ics);
                        // Checks the asset back in with a localized comment. This happens even
                        // when the delete reused a checkout the current user already held.
                        vb = vSvc.checkin(assetId, comment, false, vc);
                        if (vb == null) {
                            MessageCollectors.MessagesUtil.collect(collector, vc);
                            throw new ServiceException(vc.getMessage());
                        }
                    }

                    return null;
                } catch (TagsException e) {
                    collector.addMessage(assetId,
                        LocalizedMessages.CannotDeleteAsset.getLocalizedValue(getService().getICS()));
                    throw new ServiceException(e);
                } catch (DataAccessException e) {
                    collector.addMessage(assetId,
                        LocalizedMessages.CannotDeleteAsset.getLocalizedValue(getService().getICS()));
                    throw new ServiceException(e);
                }

            }
        }, getService().getICS());
        try {
            wrapper.run();
            return true;
        } catch (ServiceException ex) {
            dataLogger.error(ex);
            return false;
        }
    }

    /**
     * getReferences- returns a list of asset ids the referencing assets, whom the given assetid is part of.
     * 
     * @param assetId AssetId
     * @throws DataAccessException
     */
    @Override
    public List<AssetId> getReferences(AssetId assetId) throws DataAccessException {

        List<AssetId> referencedBy = new LinkedList<AssetId>();
        FTValList args = new FTValList();

        try {
            // Loads the asset into ICS under "__as_", the name that ASSET.REFERENCEDBY reads
            // below.
            Tags.assetLoad(getService().getICS(), "__as_", assetId.getType(), assetId.getId() + "", false);
        } catch (TagsException e1) {
            throw new DataAccessException(e1);
        }
        args.setValString("NAME", "__as_");
        args.setValString("EMBEDDEDREFLIST", "emList");
        args.setValString("LIST", "referList");
        // The tag fills two lists: referList for direct references and emList for embedded ones.
        getService().getICS().runTag("ASSET.REFERENCEDBY", args);
        // Errno 0 or -101 both lead to reading the lists. Any other errno returns an empty list
        // without throwing.
        if (getService().getICS().GetErrno() == 0 || getService().getICS().GetErrno() == -101) {
            // Get two lists from the page and add to List
            IList referList = getService().getICS().GetList("referList");
            IList emList = getService().getICS().GetList("emList");

            try {
                if (null != referList && referList.hasData()) {
                    // IList rows are 1-based, so index i moves to row i+1. Each row yields an id
                    // from its otype and oid columns.
                    for (int i = 0; i < referList.numRows(); i++) {
                        referList.moveTo(i + 1);
                        referencedBy.add(new AssetIdImpl(referList.getValue("otype"), Long.parseLong(referList
                            .getValue("oid"))));
                    }
                }
                if (null != emList && emList.hasData()) {
                    for (int i = 0; i < emList.numRows(); i++) {
                        emList.moveTo(i + 1);
                        referencedBy.add(new AssetIdImpl(emList.getValue("otype"), Long.parseLong(emList
                            .getValue("oid"))));
                    }
                }
            } catch (NoSuchFieldException e) {
                throw new DataAccessException(e);
            }
        }
        return referencedBy;

    }

    /**
     * 
     * Delete by List
     * {@inheritDoc}
     * 
     */
    @Override
    public List<AssetId> delete(List<AssetId> assetIds, final MessageCollectors.DeleteAssetsMessageCollector collector) throws DataAccessException {
        List<AssetId> deletedAssetList = null;
        // A null or empty input gives null, not an empty list. Otherwise the result lists the ids
        // whose delete returned true, in input order, and one failure does not stop the rest.
        if (CollectionUtils.isNotEmpty(assetIds)) {
            deletedAssetList = new ArrayList<AssetId>();
            for (AssetId assetId : assetIds) {
                if (delete(assetId, collector)) {
                    deletedAssetList.add(assetId);
                }
            }
        }
        return deletedAssetList;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public AssetData newAsset(AssetTypeDef assetDef) {


        // Builds an in-memory asset that is never stored. The data object starts with no id, and
        // each attribute in the type definition gets empty attribute data from the manager.
        Session ses = SessionFactory.createSession(null, null);
        

        AssetDataImpl impl = new AssetDataImpl(assetDef, null);
        
        AssetDataManager dataMgr = (AssetDataManager) ses
        .getManager(AssetDataManager.class.getName());

        for (AttributeDef attributeDef : assetDef.getAttributeDefs()) {
        			
        	
            final AttributeData adata = dataMgr.newAttributeData(attributeDef.getName(), assetDef.getName(), assetDef.getSubtype());
            ((MutableAssetData) impl).addAttributeData(adata);
            // Attributes whose definition has a default value are set to it; the others stay
            // empty.
            if (attributeDef.getProperties().getDefaultValue() != null) {
                com.ralbevex.services.util.AssetUtil.setAttributeData((AssetData) impl, attributeDef.getName(), false,
                    attributeDef.getProperties().getDefaultValue());
            }
        }
        return impl;
    }

    /** {@inheritDoc} */
    @Override
    public List<SiteBean> getSitesInWhichEnabled(final String userName, final String assetType)
        throws DataAccessException {
        // A null type is rejected before any ICS work.
        if (assetType == null) {

            throw new DataAccessException("Illegal argument asset type: " + assetType);
        }
        ServiceWrapper<List<SiteBean>> wrapper = new ServiceWrapper<List<SiteBean>>(
            new WrapperService<List<SiteBean>>() {
                @Override
                public List<SiteBean> run(ICS ics) throws ServiceException {
                    List<SiteBean> sites = new ArrayList<SiteBean>();
                    IList list = null;
                    try {
                        // Starts from the sites the user can access; a null list leads to an empty
                        // result.
                        list = _siteList_XML(ics, userName);
                    } catch (DataAccessException e1) {
                        throw new ServiceException(e1);
                    }
                    if (list != null) {
                        // IList rows are 1-based. The loop stops early if a row cannot be reached.
                        for (int i = 1; i <= list.numRows(); i++) {
                            if (list.moveTo(i)) {
                                try {
                                    FTValList args = new FTValList();
                                    // the site is identified by its "pubid"
                                    args.setValString(UPCOMMAND, "IsAssetTypeEnabled");
                                    args.setValString("assettype", assetType);
                                    args.setValString("pubid", list.getValue("pubid"));

                                    // The element answers through the IsAuthorized ICS variable,
                                    // read right after each call. Only sites where it equals
                                    // "true" are returned.
                                    ics.CallElement("OpenMarket/Xcelerate/Actions/AssetMgt/EnableAssetTypePub", args);

                                    if ("true".equals(ics.GetVar("IsAuthorized"))) {
                                        SiteBean site = new SiteBean();
                                        site.setId(new Long(list.getValue("pubid")));
                                        site.setName(list.getValue("name"));
                                        site.setDescription(list.getValue("description"));
                                        sites.add(site);
                                    }
                                } catch (NoSuchFieldException e) {
                                    throw new ServiceException(e);
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    if (0 != ics.GetErrno()) {
                    }
                    return sites;
                }

            }, getService().getICS(), null);
        List<SiteBean> sites = new ArrayList<SiteBean>();
        try {
            // A failure inside the wrapper is logged with the stack and rethrown as
            // DataAccessException.
            sites = wrapper.run();
        } catch (ServiceException ex) {
            String exceptionMessage = "Exception occurred when trying to execute the method getEnabledSites in the class AssetDataDaoImpl.";
            dataLogger.error(exceptionMessage, ex);
            throw new DataAccessException(ex);
        }

        return sites;

    }

    @Override
    public List<SiteBean> getSitesInWhichShared(AssetId assetId) throws DataAccessException {
        ICS ics = getService().getICS();
        // A null id, a null type or id -1 is rejected, while other values such as 0 reach the tag.
        if (assetId == null || assetId.getType() == null || assetId.getId() == -1) {
            throw new DataAccessException("invalid asset id :" + assetId);
        }
        List<SiteBean> sites = new ArrayList<SiteBean>();
        String assetType = assetId.getType();
        String sAssetId = "" + assetId.getId();
        if (assetType != null) {
            try {
                // Fills the ICS list "sitesList" with the sites that share the asset.
                Tags.assetSites(ics, assetType, sAssetId, "sitesList");
            } catch (TagsException e1) {
                throw new DataAccessException(e1);
            }

            IList list = ics.GetList("sitesList");
            // Errno is cleared right after the list is fetched, so the errno check further down
            // sees only errors raised after this point.
            ics.ClearErrno();
            if (list != null) {
                int i = 1;
                // Rows are 1-based. The index advances only after a row is read successfully, and
                // a missing column ends the method with an exception.
                while (i <= list.numRows() && (list.moveTo(i))) {
                    try {
                        SiteBean site = new SiteBean();
                        site.setId(new Long(list.getValue("id")));
                        site.setName(list.getValue("name"));
                        site.setDescription(list.getValue("description"));
                        sites.add(site);
                        i++;
                    } catch (NoSuchFieldException e) {
                        dataLogger.error(e);
                        getService().getResponse().getMessages().add(
                            LocalizedMessages.genericException.getLocalizedValue(getService().getICS()));
                        throw new DataAccessException(
                            "Exception occured during exceution of getSharedSites in AssetDaoImpl " + e);
                    }

                }
            }

            // A leftover errno is reported as a message on the service response but does not
            // change the returned list.
            if (0 != ics.GetErrno()) {
                getService()
                    .getResponse()
                    .getMessages()
                    .add(
                        "Error occured during exceution of getSharedSites in AssetDaoImpl, Error no: "
                            + ics.GetErrno());
            }
        }
        return sites;
    }

    @Override
    public boolean share(final AssetId assetId, final List<Long> sites) throws DataAccessException {
        boolean success = false;
        // An invalid id returns false without touching ICS.
        if (GenericUtil.isValidAssetId(assetId)) {
            ServiceWrapper<Map<String, Object>> wrapper = new ServiceWrapper<Map<String, Object>>(
                new WrapperService<Map<String, Object>>() {
                    @Override
                    public Map<String, Object> run(ICS ics) throws ServiceException {
                        try {
                            return _share(ics, assetId, sites);
                        } catch (DataAccessException e) {
                            throw new ServiceException(e);
                        }
                    }
                }, getService().getICS(), null);
            Map<String, Object> map = new HashMap<String, Object>();
            try {
                map = wrapper.run();
                // The map's errNo carries the privilege result from _share. A nonzero value
                // becomes the response status; otherwise a nonzero ICS errno does.
                Integer errNo = (Integer) map.get("errNo");
                if (errNo == null) {
                    return success;
                }
                if (errNo != 0) {
                    getService().getResponse().setStatus(errNo);
                } else if (getService().getICS().GetErrno() != 0) {
                    getService().getResponse().setStatus(getService().getICS().GetErrno());
                }
                // Sharing counts as successful only when both the privilege result and ICS errno
                // are zero.
                success = errNo == 0 && getService().getICS().GetErrno() == 0;

            } catch (ServiceException e) {
                DataAccessException dae = new DataAccessException(
                    "Exception occurred when trying to execute the method share in the class AssetDataDaoImpl.", e);
                dataLogger.error(dae);
                throw dae;
            }
        }
        return success;
    }

    /**
     * Method to share an asset with multiple sites. Returns a map holding assetType, assetID, errNo and result.
     * 
     * @param ics
     * @param assetId
     * @param sites
     * @throws DataAccessException
     */

    private Map<String, Object> _share(ICS ics, AssetId assetId, List<Long> sites) throws DataAccessException {

        // The returned map always holds assetType and assetID; errNo and result are added only
        // when the share was attempted.
        ServicesManager mgr = getService().getManager();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("assetType", assetId.getType());
        map.put("assetID", assetId.getId());
        final int ERROR_ARGS2 = -12030; // insufficient privileges
        if (assetId.getType() != null && assetId.getId() > 0) {
            String sAssetID = String.valueOf(assetId.getId());
            Long pubId = GenericUtil.getLoggedInSite(ics);
            List<Long> siteIds = new ArrayList<Long>();
            for (int i = 0; i < sites.size(); i++)
                siteIds.add(sites.get(i));
            // If current site isnt in pubIds.
            if (!siteIds.contains(pubId) && pubId != -1) {
                siteIds.add(pubId);
            }

            if (siteIds.size() > 0) {
                String assetObject = "theAsset";
                int ERROR_NUMBER = 0;

                boolean result = false;

                try {

                    // The asset is loaded under "theAsset", the name the privilege check and the
                    // share and save tags all work on.
                    Tags.assetLoad(ics, assetObject, assetId.getType(), Long.toString(assetId.getId()), true);

                    FTValList args = new FTValList();
                    args.setValString(ASSET_TYPE, assetId.getType());
                    args.setValString("assetObjectName", assetObject);
                    args.setValString("Function", "share");
                    Tags.callElement(ics, "OpenMarket/Xcelerate/Actions/Workflow/CheckPrivs", args);
                    // The CheckPrivs element reports a refused share by setting PrivsFailed to
                    // "true". In that case nothing is changed and errNo carries the privilege
                    // error.
                    if (ics.GetVar("PrivsFailed") != null && ics.GetVar("PrivsFailed").equals("true")) {
                        ERROR_NUMBER = ERROR_ARGS2;

                    } else {
                        // Construct a semicolon separated string having the new
                        // Sites here.
                        Iterator<Long> iterator = siteIds.iterator();
                        StringBuffer siteList = new StringBuffer();
                        // Joins the ids with semicolons and no trailing separator; for example,
                        // [3, 4, 7] gives "3;4;7".
                        while (iterator.hasNext()) {
                            siteList.append((iterator.next()));
                            if (iterator.hasNext()) {
                                siteList.append(";");
                            }
                        }

                        result = true;
                        VersioningService versioningService = mgr.getVersioningService();
                        boolean isAssetRevisionTracked = versioningService.isTracked(assetId.getType());
                        map.put("is_asset_type_revision_tracked", Boolean.toString(isAssetRevisionTracked));
                        if (isAssetRevisionTracked) {
                            // asset checkout.
                            _performImplicitCheckOut(ics, assetId.getType(), Long.toString(assetId.getId()));
                        }

                        Tags.assetShare(ics, assetObject, siteList.toString());

                        Tags.assetSave(ics, assetObject);
                        // When the checkout was implicit, a fresh copy is loaded as Commit-Asset
                        // and checked in with a localized comment, and the implicit checkout
                        // record is then cleared.
                        if ("implicit".equals(ics.GetVar("checkoutmethod"))) {
                            final String commitAsset = "Commit-Asset";
                            Tags.assetLoad(ics, commitAsset, assetId.getType(), sAssetID, false);

                            Tags.assetCheckin(ics, commitAsset, LocalizedMessages.versionbyShare.getLocalizedValue(ics),
                                "false", "true");

                            Tags.implicitcheckoutClearcheckout(ics, assetId.getType(), Long.toString(assetId.getId()));

                        }
                    }
                    map.put("errNo", ERROR_NUMBER);
                    map.put("result", result);
                } catch (TagsException e) {
                    String exceptionMessage = "Exception occurred when trying to execute the method share in the class AssetDataDaoImpl.";
                    dataLogger.error(exceptionMessage, e);
                    throw new DataAccessException(e);
                } catch (ServiceException e) {
                    throw new DataAccessException(e);
                }
            }
        }
        return map;
    }

    /**
     * Locks the asset if needed and logs an implicit checkout for the logged-in user.
     * 
     * @param ics
     * @param assetType
     * @param id
     * @throws TagsException
     */
    private void _performImplicitCheckOut(ICS ics, String assetType, String id) throws TagsException {

        // Loads the asset's history under ItsHistory before the lock element runs.
        Tags.history(ics, assetType, id, "ItsHistory");
        FTValList args = new FTValList();
        args.setValString(ASSET_TYPE, assetType);
        args.setValString("id", id);
        // LockIfNeeded sets the checkoutmethod variable read on the next line and by _share after
        // the save.
        Tags.callElement(ics, "OpenMarket/Xcelerate/Actions/RevisionTracking/LockIfNeeded", args);

        if (ics.GetVar("checkoutmethod").equals("implicit")) {
            Tags.usermanagerGetloginuser(ics, "userID");
            // Records the implicit checkout under the id of the logged-in user, which the previous
            // tag stored in the userID variable.
            Tags.implicitcheckoutLogimplicitcheckout(ics, assetType, id, ics.GetVar("userID"), "Edit");

            // A nonzero errno after logging loads the type description and the message texts, then
            // shows an info-severity message through the UI element.
            if (ics.GetErrno() != 0) {
                Tags.assettypeLoad(ics, "at", assetType);
                Tags.assettypeGet(ics, "at", "description", "atdescription");
                Tags.xlatLookup(ics, "dvin/Common/Edit", "function");
                Tags.xlatLookup(ics, "dvin/UI/AssetImplicitlyCheckout", "msgtext");

                args = new FTValList();
                args.setValString("severity", "info");
                Tags.callElement(ics, "OpenMarket/Xcelerate/UIFramework/Util/ShowMessage", args);
            } else {

                // normalize the checkout state vars to "true"/"false"
                if (ics.GetVar("assetCheckedOutBySomeOtherUser").equals("true")) {
                    ics.SetVar("assetCheckedOutBySomeOtherUser", "true");
                } else {
                    ics
                        .SetVar("assetCheckedOutBySomeOtherUser", "false");

                }

                if (ics.GetVar("currentUserExplicitlyCheckedOutAsset").equals("true")) {
                    ics.SetVar("currentUserExplicitlyCheckedOutAsset", "true");
                } else {
                    ics.SetVar("currentUserExplicitlyCheckedOutAsset", "false");
                }

            }
        }

    }

    @Override
    public List<String> getSubTypes(String assetType, long site) throws DataAccessException {
        try {
            return com.ralbevex.services.util.AssetUtil.getSubtypes(getService().getICS(), assetType, site);
        } catch (AssetAccessException e) {
            throw new DataAccessException(e);
        }
    }

    public List<AssetId> getFlexDefinitions(String type, long site) throws DataAccessException {

        List<AssetId> defIds = null;
        // Returns null, not an empty list, when the type is null or the site is 0.
        if (type != null && site != 0) {

            defIds = com.ralbevex.services.util.AssetUtil.getSubtypeAssetIds(getService().getICS(), type, site);
        }
        return defIds;
    }

    /**
     * Deletes reference from asset ref, storing with/without versioning
     * 
     * @param staged the referenced asset to remove
     * @param ref the asset holding the reference
     * @return true if delete succeeded, false otherwise
     * 
     * @throws DataAccessException
     */
    private boolean _deleteAndSaveReference(AssetId staged, AssetId ref,
        MessageCollectors.RemoveReferenceMessageCollector collector) throws DataAccessException {
        // Removes every reference from ref to staged that the rules allow, in attributes,
        // associations and parents, then saves ref once. It returns true only when something was
        // removed.
        ICS _ics = getService().getICS();
        boolean foundrefdata = false;
        boolean foundassocdata = false;
        boolean foundparentchild = false;
        try {
            AssetData refAsset = ((AssetService) getService()).read(ref);
            // A ref that cannot be read is reported on staged with the cantEditVoidedAsset
            // message.
            if(refAsset == null){
                collector.addMessage(staged, LocalizedMessages.cantEditVoidedAsset.getLocalizedValue(_ics));
                return false;
            }

            Asset assetObj = (Asset) Asset.Load(_ics, Long.valueOf(ref.getId()), null, false, ref.getType(), null, 1);
            int errno = 0;
            // if revision tracked
            if (_ics.IsTracked(assetObj.getAssetType(_ics).getStorageName())) {
                // checkout
                errno = Asset.CheckOut(_ics, assetObj.getAssetType(_ics).getStorageName(), assetObj.GetObjectId(), null);
                if (errno < 0 && errno != -10014) {
                    dataLogger.info("Asset " + ref.getId() + " can not be checked out for removing reference(s)");
                }
            }

            /* Remove the staged id from asset ref */

            AssetTypeDef assetDef = refAsset.getAssetTypeDef();
            List<AttributeDef> attr = assetDef.getAttributeDefs();
            // Every asset attribute of staged's type is scanned, so each one that holds it is
            // changed.
            for (int c = 0; c < attr.size(); c++) {
                AttributeDef attributeDef = attr.get(c);
                AttributeTypeEnum type = attributeDef.getType();
                final String atype = attributeDef.getProperties().getAssetType();
                // check if attr is an asset and if its type matches staged
                // asset's type
                if (atype == null || !(AttributeTypeEnum.ASSET == type && atype.equals(staged.getType()))) {
                    continue;
                }

                String attrName = attributeDef.getName();
                AttributeData data = refAsset.getAttributeData(attrName, attributeDef.isMetaDataAttribute());
                List<AssetId> dataList = data != null ? data.getDataAsList() : null;
                if (data != null && !dataList.isEmpty()
                    && (dataList.contains(staged) || dataList.contains(staged.toString()))) {
                    // A mandatory attribute whose only value is staged is left unchanged, so
                    // removal never empties a required field.
                    if (!attributeDef.isDataMandatory() || dataList.size() != 1) {
                        // The value may be stored as an AssetId or as its string form, so both
                        // forms are tried. An emptied list sets the data to null.
                        foundrefdata |= dataList.remove(staged) || dataList.remove(staged.toString());
                        if (dataList.size() == 0) {
                            data.setData(null);
                        }
                    }
                }
            }

            List<AssetAssociationDef> alAssociatedAssets = assetDef.getAssociations();

            for (AssetAssociationDef assetAssociation : alAssociatedAssets) {
                String associationName = assetAssociation.getName();
                // Only associations whose legal child types include staged's type or the "*"
                // wildcard are examined.
                if (!assetAssociation.getLegalChildAssetTypes().contains(staged.getType())
                    && !assetAssociation.getLegalChildAssetTypes().contains("*")) {
                    continue;
                }
                List<AssetId> data = refAsset.getAssociatedAssets(associationName);

                if (data.contains(staged)) {
                    foundassocdata = data.remove(staged);
                }
            }

            List<AttributeDef> parentDefs = refAsset.getAssetTypeDef().getParentDefs();
            if (parentDefs != null && parentDefs.size() > 0) {
                for (AttributeDef parent : parentDefs) {
                    List<AssetId> data = refAsset.getImmediateParents(parent.getName());

                    // A mandatory parent list with at most one entry is not changed. When that
                    // entry is staged, ref gets a required-field message naming the parent's label
                    // instead.
                    if (parent.isDataMandatory() && parent.isDataMandatory() && data.size() <= 1) {
                        if (data.contains(staged)) {
                            String parentLabel = com.ralbevex.services.util.AssetUtil.getAttributeLabel(parent);
                            Map<String, String> variableMap = new HashMap<String, String>();
                            variableMap.put("displayname", StringUtils.defaultString(parentLabel));

                            collector.addMessage(ref, LocalizedMessages.displayNameIsRequiredField
                                .getLocalizedValue(_ics, variableMap));
                        }
                    } else {
                        if (data.contains(staged)) {
                            foundparentchild = data.remove(staged);
                        }
                    }
                }
            }

            // Ref is saved only when something was removed, and the save's messages are copied
            // into this collector.
            try {
                if (foundrefdata || foundassocdata || foundparentchild) {
                    MessageCollectors.SaveAssetsMessageCollector saveClctr = new MessageCollectors.SaveAssetsMessageCollector();
                    save(refAsset, saveClctr);
                    MessageCollectors.MessagesUtil.collect(collector, saveClctr);
                }
            } finally {
                // Checks in with a fixed comment unless checkout returned -10014. Errno -10012
                // from the check-in is not logged.
                if (_ics.IsTracked(assetObj.getAssetType(_ics).getStorageName()) && errno != -10014) {
                    errno = assetObj.CheckIn(_ics, "Saved after removing reference", false);

                    if (errno < 0 && errno != -10012) {
                        dataLogger.info("Asset " + ref.getId() + " checkin failed for removing reference(s)");
                    }
                }

            }
        } catch (AssetAccessException e) {
            collector.addMessage(staged, LocalizedMessages.genericException.getLocalizedValue(_ics));
            return false;
        } catch (ServiceException e) {
            dataLogger.error("Could not load the Referencing AssetId : " + ref.getId());
            return false;
        }
        return foundrefdata || foundassocdata || foundparentchild;
    }

    /** {@inheritDoc} */
    @Override
    public List<AssetId> removeReferences(AssetId staged, List<AssetId> refassetIds,
        final MessageCollectors.RemoveReferenceMessageCollector collector) throws DataAccessException {
        List<AssetId> asssetIds = new ArrayList<AssetId>();
        for (AssetId ref : refassetIds) {
            boolean success = false;

            // The staged asset's type is quoted for SQL with single quotes doubled, and the two
            // ids are added as numbers.
            if (ref.getType().equals("AdvCols")) {
                success = _deleteAssetReferences("AdvCols_ManRec", "delete from AdvCols_ManRec where assetid = "
                    + staged.getId() + " and ownerid = " + ref.getId() + " and assettype = '"
                    + staged.getType().replace("'", "''") + "'");

            } else if (ref.getType().equals("WCS_ABTest")) {
                // AB test assets delegate reference removal to the asset API's ABTestAssetManager.
                Session ses = SessionFactory.getSession();
                ABTestAssetManager abtestManager = (ABTestAssetManager) ses.getManager(ABTestAssetManager.class
                    .getName());
                    try {
                        success = abtestManager.removeReferences(staged, ref);
                    } catch (AssetAccessException ex) {
                        throw new DataAccessException(ex);
                    }
            } else {
                try {
                    success = _deleteAndSaveReference(staged, ref, collector);
                } catch (Exception e) {
                    dataLogger.error("Exception occurred when executing the deleteAssetReferences method");
                    throw new DataAccessException(e);
                }
            }
            // Only refs whose removal reported success are returned, in input order.
            if (success) {
                asssetIds.add(ref);
            }
        }
        return asssetIds;
    }

	/*
	 * Runs the given delete statement; errno -502 (no rows affected) still
	 * counts as success.
	 */
    private boolean _deleteAssetReferences(String tblname, String sql) {

        boolean forced = true;
        getService().getICS().SQL(tblname, sql, "ref", 20, true, true, null);
        // The SQL call reports its outcome only through errno, which is read right after it.
        int errno = getService().getICS().GetErrno();
        if (errno != 0) {
            forced = false;
            if (errno == -502) {
                forced = true;
            }
        }
        return forced;
    }

    @Override
    public AssetTypeDef getDefinition(String type, String subType) throws DataAccessException {
        // Looks up the type definition for the given type and subtype through AssetTypeDefManager.
        Session ses = SessionFactory.createSession(null, null);
        AssetTypeDefManager dataMgr = (AssetTypeDefManager) ses
            .getManager(AssetTypeDefManager.class.getName());
            try {
                return dataMgr.findByName(type, subType);
            } catch (AssetAccessException e) {
                throw new DataAccessException(e);
            }
    }

    /**
     * Returns a list of sites that a user can access.
     * 
     * @param ics
     * @param username
     * @return list of sites with pubid, name and description, or null if there are none
     * @throws DataAccessException
     */

    private IList _siteList_XML(ICS ics, String username) throws DataAccessException {

        try {
            // Loads the named user into ICS under "user", which is then read back as an IUser.
            Tags.usermanagerGetuserfromname(ics, username, "user");
        } catch (TagsException e) {
            throw new DataAccessException(e);
        }
        IUser user = (IUser) ics.GetObj("user");

        ISiteList siteList = user.getSites();

        Long[] siteArr = siteList.getAllSites();
        String query;
        if (siteArr != null && siteArr.length > 0) {
            String listArr = "";
            // Builds the IN list with a trailing " -1" so the list is well formed after the last
            // comma. For example, sites 1 and 2 give "1, 2,  -1".
            for (Long element : siteArr) {
                listArr = listArr + element + ", ";
            }

            listArr = listArr + " -1";

            query = "SELECT id AS pubid, name, description FROM Publication WHERE id IN (" + listArr
                + ") ORDER BY Publication.name";
            final String _List = "UserPublication";
            // Results are named UserPublication and ordered by publication name, with columns
            // pubid, name and description.
            IList iList = ics.SQL(_List, query, null, -1, true, true, null);
            if (iList != null && iList.hasData()) {
                return iList;
            }

            // Returns null both when the query finds no rows and when the user has no sites.
            return null;
        }

        return null;

    }
}
