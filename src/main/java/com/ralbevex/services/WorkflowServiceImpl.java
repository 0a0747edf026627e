/*
 * Reads and starts workflows through the content server's workflow engine. getAssignments asks the
 * engine for the logged-in user's assignments in the current site. It keeps only those whose asset
 * type is supported, whose asset id is valid and whose state has a description, and turns each
 * into an AssignmentBean with due date, state, deadlock flag, comment and assigner. getWorkflow
 * loads a process by id and records its initial step and that step's action. startWorkFlow
 * collects participants from the start menu and, for ASK workflows, from a role-to-user map, then
 * starts the process on the asset.
 */
package com.ralbevex.services;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.entity.AssignmentBean;
import com.ralbevex.services.beans.entity.RoleBean;
import com.ralbevex.services.beans.entity.UserBean;
import com.ralbevex.services.beans.entity.WorkflowBean;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.helper.ServiceWrapper;
import com.ralbevex.services.helper.WrapperService;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IParticipantList;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.startmenu.ParticipantChoiceManager;
import com.zalralix.xcelerate.workflow.Participants;
import com.zalralix.xcelerate.workflow.WorkflowAsset;
import com.zalralix.xcelerate.workflow.WorkflowAssignment;
import com.zalralix.xcelerate.workflow.WorkflowEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * This is the service for talking to the FW workflow.
 */
public class WorkflowServiceImpl extends AbstractService implements WorkflowService {

	/**
	 * This returns the workflow assignments
	 * 
	 *@return - The workflow assignments with dead lock status.
	 */
	public List<AssignmentBean> getAssignments() throws ServiceException{

		// Grab the ICS
		ICS ics = getICS();

		// The query runs inside a ServiceWrapper built with the ICS as its second argument;
		// wrapper.run() below returns whatever the inner run returns.
		ServiceWrapper<List<AssignmentBean>> wrapper = new ServiceWrapper<List<AssignmentBean>>(
				new WrapperService<List<AssignmentBean>>() {
					@Override
					public List<AssignmentBean> run(ICS ics) throws ServiceException {
						// Stays null rather than empty when the user id is blank or the engine
						// returns no assignments, so callers receive null in those cases.
						List<AssignmentBean> assignments = null;
						IWorkflowAssignment[] workflowAssignments = null;

						WorkflowEngine we = null;
						try {
							we = new WorkflowEngine(ics);

							String userId = GenericUtil.getLoggedInUserId(ics);
							if (StringUtils.isNotBlank(userId)) {
								// Filters by the logged-in site and a one-element user id array,
								// plus the integer array as given; the many nulls leave other
								// criteria unset.
								workflowAssignments = we.getFilteredAssignments(GenericUtil.getLoggedInSite(ics),
										null, null, null, new Integer[] { 0, 1, 3 }, null, null, null, null, null,
										new String[] { userId }, false, null, null, null, null, null, null, null, null, null, null, null, null, null, 0, false);
							}

							if (!ArrayUtils.isEmpty(workflowAssignments)) {
								assignments = new ArrayList<AssignmentBean>();
								for (IWorkflowAssignment workflowAssignment : workflowAssignments) {
									// The cast assumes the engine returns WorkflowAssignment
									// instances. Deadline and state id come from this object,
									// while the one re-fetched by id supplies assigner, comment
									// and the assigned asset.
									WorkflowAssignment wfa = (WorkflowAssignment) workflowAssignment;
									IWorkflowAssignment wfassignment = we.getAssignmentID(wfa.getID());
									

									// Assumes the assigned object is a WorkflowAsset; any other
									// workflowable type would throw ClassCastException.
									WorkflowAsset workflowasset = (WorkflowAsset)wfassignment.getAssignedObject();
									
									String type = workflowasset.getAssetType();
									// check the asset type
									if (GenericUtil.isSupported(ics, type)) {
										long id = workflowasset.getAssetID();
										AssetId assetId = new AssetIdImpl(type, id);
										// Is valid?
										if (GenericUtil.isValidAssetId(assetId)) {

											String assignerUserID = wfassignment.getAssignerUserID();
											String assignmentComment = wfassignment.getAssignmentComment();
											long deadline = wfa.getDeadline();

											String workflowStateDescription = we.getStateID(wfa.getStateID()).getStateDescription();
											// The ICS variable is reset before isObjectDeadlocked
											// runs; the bean takes the returned boolean, not this
											// variable.
											ics.SetVar("isCurrentStateDeadlocked", "false");
											boolean isCurrentStateDeadlocked = we.isObjectDeadlocked(workflowasset);
										
											// Assignments whose state has a blank description are
											// dropped entirely.
											if (StringUtils.isNotBlank(workflowStateDescription)) {
												AssignmentBean assignment = new AssignmentBean();
												assignment.setAsset(assetId);
												// At this point the bean holds only its asset, so
												// contains compares it with earlier beans through
												// AssignmentBean's equals. A match skips this
												// assignment and keeps the first one seen.
												if (!assignments.contains(assignment)) {

													// A deadline of 0 or less leaves the due date null;
													// for example 0 means no due date, while a positive
													// millisecond value becomes a Date.
													if (deadline > 0) {
														assignment.setDueDate(new Date(deadline));
													}
													assignment.setWorkflowState(workflowStateDescription);
													assignment.setDeadlocked(isCurrentStateDeadlocked);
													assignment.setComment(assignmentComment);
													UserBean assigner = new UserBean();
													assigner.setId(assignerUserID);

													try {
														// A fresh user manager is made for every kept
														// assignment; a failed name lookup is swallowed
														// below so one unknown assigner does not abort the
														// whole list.
														IUserManager _userManager = UserManagerFactory.make(ics);

														assigner.setName(_userManager.getUserName(assignerUserID));
													} catch (AssetException e) {
														// ignore if the user name is not found
														// leave the username blank
														assigner.setName("");
													}

													assignment.setAssigner(assigner);
													assignments.add(assignment);
												}
											}
										}
									}
								}
							}
							return assignments;
						} catch (AssetException e) {
							// Only AssetException is converted here; the per-assigner lookup
							// failure is already handled inside the loop.
							throw new ServiceException(e);
						}
					}
				}, ics);

		return wrapper.run();
	}

	/**
	 * This returns the a single workflow.
	 * 
	 * @param - processId
	 * @return - workflow
	 */
	public WorkflowBean getWorkflow(long processId) throws ServiceException {
		// Grab the ICS
		ICS ics = getICS();

		// Returns null when processId is 0 or negative, or when the engine finds no process for
		// it.
		WorkflowBean workflow = null;
		IWorkflowProcess wfProcess = null;
		if (processId > 0) {
			try {
				wfProcess = WorkflowEngineFactory.make(ics).getProcessID(String.valueOf(processId));
			} catch (AssetException e) {
				throw new ServiceException(e);
			}
		}
		if (wfProcess != null) {
			workflow = new WorkflowBean();
			workflow.setProcessId(processId);
			// A non-numeric initial step id becomes -1. For example "42" gives 42, while "abc"
			// gives -1, and the next line then asks for step "-1".
			workflow.setStepId(NumberUtils.toLong(wfProcess.getInitialStepID(), -1));
			// The step id is turned back into a string for getStep, and its step type is mapped to
			// a WorkflowBean action.
			workflow.setAction(GenericUtil.toAction(wfProcess.getStep(String.valueOf(workflow.getStepId())).getStepType()));
		}
	
		return workflow;
	}
/**
 * Starts the workflow.
 * 
 *@return - {@code true} if star was successful; {@code false} starting the workflow failed.
 */
	public boolean startWorkFlow(AssetId assetId, Long startmenuId, WorkflowBean workflow, String comment, Map<RoleBean, List<UserBean>> roleUserMapping) throws ServiceException {
		// Becomes true only after the engine call returns without an AssetException.
		boolean status=false;
		ICS ics = getICS();

		IWorkflowableObject iObject = WorkflowAssetFactory.make(ics, assetId.getType(), assetId.getId());
		String sProcessId = String.valueOf(workflow.getProcessId());
		String sAssignComment = StringUtils.defaultString(comment);
		// Both deadlines are passed as 0 to the engine.
		long lOptionalInitialDeadline = 0; // Deadline given as long integer
		IParticipants askList = null;
		IParticipants participants = null;
		long lAbsDeadline=0;
		try {
			IWorkflowEngine we = WorkflowEngineFactory.make(ics);

			// The publication id is taken from the session variable, not from the asset or the
			// workflow bean.
			String pubid = ics.GetSSVar("pubid");

			// The ask list stays null unless the workflow's action is ASK, so role-to-user choices
			// are ignored otherwise.
			if (workflow.getAction() == WorkflowBean.Action.ASK) {
				askList = getObjectParticipants(roleUserMapping);
			}
			ParticipantChoiceManager participantChoiceManager=new ParticipantChoiceManager(ics);
			// The id is concatenated into a string, so a null startmenuId is sent as "null".
			IParticipantList participantList=participantChoiceManager.getParticipants(startmenuId+"");
			// Only the start menu's required participants are passed to the engine.
			participants = participantList.getRequired();
		
			we.startObjectWorkflowProcess(pubid, iObject, sProcessId, sAssignComment, lOptionalInitialDeadline, askList, lAbsDeadline, participants);
			status=true;
			return status;
		} catch (AssetException e) {
			status=false;
			logger.error("Unable to load the workflow", e);
		}
		return status;
	}

/**
 * Builds a Participants list that adds each user id under its role's name. For example {Editor:
 * [u1, u2]} yields two entries under "Editor". A null or empty map gives an empty list, and a null
 * user list for a role would throw NullPointerException.
 */
private IParticipants getObjectParticipants(final Map<RoleBean, List<UserBean>> roleUserMapping) throws AssetException
{
final Participants parts = new Participants();


    if ((roleUserMapping != null) && (roleUserMapping.size() > 0))
    {
    	GenericUtil.forEachMapEntry(roleUserMapping, new GenericUtil.MapCallback<RoleBean, List<UserBean>>(){
				@Override
				protected void invoke(
						RoleBean k, List<UserBean> v) {
					for(UserBean user : v){
						parts.addParticipant(k.getName(), user.getId());
					}
				}});
    }
    return parts;
}   

}
