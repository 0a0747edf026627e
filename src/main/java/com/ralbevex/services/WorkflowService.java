package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.entity.AssignmentBean;
import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.beans.entity.WorkflowBean;
import com.ralbevex.services.exception.ServiceException;

import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * This service allows you to assign an asset to a workflow and starting it
 * in a given site.
 */
@Exported
public interface WorkflowService extends Service {
    /**
     * Returns user assignments.
     *
     * @return The assignments.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    List<AssignmentBean> getAssignments() throws ServiceException;

    /**
     * Returns workflow by given id.
     *
     * @param workflowId The workflow id to fetch.
     * @return The workflow encapsulated in the WorkflowBean instance.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    WorkflowBean getWorkflow(long workflowId) throws ServiceException;

    /**
     * Assigns asset with id <tt>assetId</tt> to the workflow with id <tt>workflowId</tt> in the site with id
     * <tt>siteId</tt>. A workflow may have multiple process definitions. The
     * user can specify the role of the user in a process. Further users
     * will be assigned for this role.
     *
     * @param assetId  The id of the asset to start a workflow for.
     * @param siteId  The site id to start a workflow for.
     * @param def      The worflow to start.
     * @param comments The optional comment to the process.
     * @param map      The mapping of roles to assignees.  Allowed values are {@link UserBean}
     *                 objects.  These need not be fully populated but
     *                 are expected to have at least one key populated.  A user could have
     *                 its user name.
     * @return true if start succeeded, otherwise false along with detailed information.
     * @throws com.ralbevex.services.exception.ServiceException the service exception
     */
    boolean startWorkFlow(AssetId assetId, Long siteId, WorkflowBean def, String comments,
                          Map<RoleBean, List<UserBean>> map)
            throws ServiceException;
}
