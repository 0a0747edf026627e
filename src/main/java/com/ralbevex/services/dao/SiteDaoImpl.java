/*
 * Reads site-level data for the services layer: preview status, default webroot, enabled asset
 * types, users, roles, start menu items and locales. Every method that takes a site id rejects ids
 * of zero or less by wrapping an IllegalArgumentException in DataAccessException, and platform
 * exceptions are wrapped the same way. getStartMenus combines the others. It collects the current
 * user's roles for the site, asks the start menu for matching items and keeps those whose asset
 * type is enabled for the site. It then converts each kept item into a StartMenuBean with its type
 * details and workflow.
 */
package com.ralbevex.services.dao;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.site.Site;
import com.ralbevex.services.beans.asset.TypeBean;
import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.StartMenuBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.beans.entity.WorkflowBean;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.services.util.AssetUtil;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IRoleManager;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.RoleManagerFactory;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.startmenu.StartMenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SiteDaoImpl extends AbstractDataAccessObject implements SiteDao {
    @Override
    public boolean isPreviewEnabled(long siteId) throws DataAccessException {
        if (siteId <= 0) {
            throw new DataAccessException(new IllegalArgumentException("siteId: " + siteId));
        }

        try {
            Site site = AssetUtil.getSiteById(getICS(), siteId);
            if (site == null) {
                return false;
            } else {
                return !StringUtils.equals("None", site.getCSPreview());
            }
        } catch (SiteAccessException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public String getDefaultWebroot(long siteId) throws DataAccessException {
        if (siteId <= 0) {
            throw new DataAccessException(new IllegalArgumentException("siteId: " + siteId));
        }

        try {
            Site site = AssetUtil.getSiteById(getICS(), siteId);
            if (site == null) {
                return null;
            } else {
                return site.getWebroot();
            }
        } catch (SiteAccessException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public List<String> getEnabledTypes(long siteId) throws DataAccessException {
        if (siteId <= 0) {
            throw new DataAccessException(new IllegalArgumentException("siteId: " + siteId));
        }
        List<String> enabledTypes = new ArrayList<String>();
        Publication pub = Publication.Load(getICS(), Long.valueOf(siteId), null, false);
        if (pub != null) {
            IList ret = pub.GetEnabledAssetTypes(getICS());
            if (ret != null) {
                for (int i = 1; ret.moveTo(i); i++) {
                    enabledTypes.add(GenericUtil.getValue(ret, "assettype"));
                }
            }

        }
        return enabledTypes;

    }

    @Override
    public List<UserBean> getSiteUsers(long siteId) throws DataAccessException {
        if (siteId <= 0) {
            throw new DataAccessException(new IllegalArgumentException("siteId: " + siteId));
        }

        try {
            List<UserBean> userList = new ArrayList<UserBean>();
            IUser[] iUsers = getIUsers(siteId);
            // Each user is named by login name, or by displayable name when that is null. Users
            // with neither are left out, and each name is looked up again to build its UserBean.
            for (IUser iUser : iUsers) {
                String userName = iUser.getLoginUserName();
                if (userName == null) {
                    userName = iUser.getDisplayableUserName();
                }
                if (userName != null) {
                    UserBean aUser = getUserBean(userName);
                    userList.add(aUser);
                }
            }

            return userList;
        } catch (AssetException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * The catch rethrows unchanged, so AssetException reaches getSiteUsers, which wraps it.
     */
    IUser[] getIUsers(long siteId) throws AssetException {
        try {
            IUserManager userManager = UserManagerFactory.make(getICS());
            IUser[] iUsers = userManager.getUsers(null, String.valueOf(siteId));
            return iUsers;
        } catch (AssetException e) {
            throw e;
        }
    }

    UserBean getUserBean(String userName) throws AssetException {
        try {
            UserBean aUser = GenericUtil.getUserByName(getICS(), userName);
            return aUser;
        } catch (AssetException e) {
            throw e;
        }
    }

    @Override
    public List<RoleBean> getAllRoles() throws DataAccessException {
        try {
            List<RoleBean> roles = new ArrayList<RoleBean>();

            IRoleManager roleManager = RoleManagerFactory.make(getICS());
            IList list = roleManager.getRoleNames();
            if (list != null) {
                for (int i = 1; list.moveTo(i); i++) {
                    String rolename = GenericUtil.getValue(list, "aclname");
                    RoleBean role = new RoleBean();
                    role.setName(rolename);
                    roles.add(role);
                }
            }
            return roles;
        } catch (AssetException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public List<RoleBean> getUserRoles(long siteId) throws DataAccessException {
        if (siteId <= 0) {
            throw new DataAccessException(new IllegalArgumentException("siteId: " + siteId));
        }
        try {
            List<RoleBean> roles = new ArrayList<RoleBean>();

            IUser user = GenericUtil.getLoggedInIUser(getICS());
            IRoleList rList = user.getSiteRoles(String.valueOf(siteId));
            for (String strRole : rList.getRoles()) {
                strRole = strRole.trim();
                if (StringUtils.isNotEmpty(strRole)) {
                    RoleBean r = new RoleBean();
                    r.setName(strRole);
                    roles.add(r);
                }
            }
            return roles;
        } catch (AssetException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Applies no asset type filter: the null list joins to a null string for the start menu
     * lookup.
     */
    public List<StartMenuBean> getStartMenus(List<StartMenuBean.Type> types, long siteId) throws DataAccessException {
        return getStartMenus(types, null, siteId);
    }

    @Override
    public List<StartMenuBean> getStartMenus(List<StartMenuBean.Type> itemTypes, List<String> assetTypes, long siteId) throws DataAccessException {
        if (siteId <= 0) {
            throw new DataAccessException(new IllegalArgumentException("siteId: " + siteId));
        }

        try {
            List<RoleBean> rolesList = getUserRoles(siteId);
            // Role names and item types are turned into the array and comma-separated forms the
            // start menu lookup takes.
            String[] roles = GenericUtil.toRolenameArray(rolesList);
            String itemTypesStr = GenericUtil.toCSVStartMenuType(itemTypes);

            StartMenu startMenu = new StartMenu(getICS());
            // Asset types are joined with commas, so [Page, Article] becomes Page,Article.
            List<IStartMenuItem> startMenuItems = startMenu.getLightWeightMatchingItems(itemTypesStr, StringUtils.join(assetTypes, ","), String.valueOf(siteId), roles, false, false, false);
            List<StartMenuBean> result = null;
            if (CollectionUtils.isNotEmpty(startMenuItems)) {
                result = new ArrayList<StartMenuBean>();
                List<String> enabledTypes = getEnabledTypes(siteId);
                for (IStartMenuItem item : startMenuItems) {
                    if (enabledTypes.contains(item.getAssetType())) {
                        result.add(convertStartMenuItem(getICS(), item, siteId));
                    }
                }
            }
            return result;
        } catch (AssetException e) {
            throw new DataAccessException(e);
        } catch (AssetAccessException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Copies id, name, description and asset type from the item. An id that is not a number
     * becomes 0, and an empty description falls back to the name.
     */
    private StartMenuBean convertStartMenuItem(ICS ics, IStartMenuItem item, long siteId) throws AssetAccessException, AssetException, DataAccessException {
        StartMenuBean smi = new StartMenuBean();
        smi.setId(NumberUtils.toLong(item.getID()));

        String name = item.getName();
        String description = StringUtils.defaultIfEmpty(item.getDescription(), name);
        smi.setName(name);
        smi.setDescription(description);

        TypeBean assetType = new TypeBean();
        assetType.setType(item.getAssetType());
        assetType.setSubType(item.getAssetSubtype());
        String assetTypeDescription = com.ralbevex.assetapi.util.AssetUtil.getAssetTypeDescription(item.getAssetType());
        assetType.setAssetTypeDescription(assetTypeDescription);

        // Only the argument named template is read; if there are several, the last one sets the
        // default layout.
        for (IArgument argument : item.getArguments().getAll()) {
            String attributeName = argument.getName();
            if ("template".equals(attributeName)) {
                smi.setDefaultLayout(argument.getValue());
            }
        }

        assetType.setFlex(com.ralbevex.assetapi.util.AssetUtil.isFlexAsset(ics, item.getAssetType()));

        smi.setAssetType(assetType);
        smi.setType(StartMenuBean.Type.toEnum(item.getItemType()));

        // Only the first workflow process is used. Its id is set only when that workflow can be
        // started for the site. ASK with the initial step id is set only when that step's type is
        // 3, and the workflow bean is attached even if neither holds.
        if (item.getWorkflowChoices() != null) {
            String[] processes = item.getWorkflowChoices().getAllProcessIDs();
            if (processes.length > 0) {
                String processId = processes[0];
                WorkflowBean workflow = new WorkflowBean();
                IWorkflowEngine workflowEngine = WorkflowEngineFactory.make(ics);
                if (workflowEngine.canStartWorkflow(String.valueOf(siteId), processId)) {
                    workflow.setProcessId(Long.parseLong(processId));
                }

                String askStepId = getAskStepId(ics, processId);
                if (askStepId != null) {
                    workflow.setAction(WorkflowBean.Action.ASK);
                    workflow.setStepId(new Long(askStepId));
                }

                smi.setWorkflow(workflow);
            }
        }
        return smi;
    }

    /**
     * Throws DataAccessException when the process id is unknown. Returns the initial step id when
     * that step's type is 3, else null.
     */
    private String getAskStepId(ICS ics, String workflowprocessId) throws AssetException, DataAccessException {
        IWorkflowEngine workflowEngine = WorkflowEngineFactory.make(ics);
        IWorkflowProcess process = workflowEngine.getProcessID(workflowprocessId);
        if (process == null) {
            throw new DataAccessException("Not found the work flow process ID :" + workflowprocessId);
        }
        String initialStepId = process.getInitialStepID();
        IWorkflowStep step = process.getStep(initialStepId);
        return step.getStepType() == 3 ? initialStepId : null;
    }

    @Override
    public List<String> getLocales(long siteId) throws DataAccessException {
        if (siteId <= 0) {
            throw new DataAccessException(new IllegalArgumentException("siteId: " + siteId));
        }

        try {
            List<String> locales = com.ralbevex.assetapi.util.AssetUtil.getAllLocalesFromSite(getICS(), siteId);
            return locales;
        } catch (AssetAccessException e) {
            throw new DataAccessException(e);
        }
    }
}
