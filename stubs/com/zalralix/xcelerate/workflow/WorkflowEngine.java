/*
 * Stand-in for the host content server's workflow engine (the host is not here). Processes, steps
 * and states are rows of WorkflowProcess, WorkflowStep and WorkflowState; an asset in a workflow
 * is a row of WorkflowObject, the users assigned to it rows of WorkflowAssignment. Starting a
 * workflow puts the asset in the state of the process's initial step and assigns it to the
 * participants; a function is legal on an asset that is in no workflow, else when its state allows
 * it and, when asked, the logged-in user holds an open assignment of it.
 */
package com.zalralix.xcelerate.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.CS.RowList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

public class WorkflowEngine implements IWorkflowEngine {

	/** A workflow state. */
	public interface State {
		String getStateDescription();
	}

	/** The assignment statuses that are still open (2 is done). */
	private static final String OPEN = "(0, 1, 3)";

	private final ICS ics;

	public WorkflowEngine(ICS ics) {
		this.ics = ics;
	}

	/**
	 * The assignments of the site whose status is one of the states and whose user is one of the
	 * users; the other filters are not given by the project's callers.
	 */
	public IWorkflowAssignment[] getFilteredAssignments(long site, String a2, String a3, String a4, Integer[] states,
			String a6, String a7, String a8, String a9, String a10, String[] users, boolean a12, String a13, String a14,
			String a15, String a16, String a17, String a18, String a19, String a20, String a21, String a22, String a23,
			String a24, String a25, int a26, boolean a27) throws AssetException {
		IList rows = query("SELECT * FROM WorkflowAssignment WHERE pubid=? AND status = ANY(?) AND userid = ANY(?) ORDER BY id",
				site, states, users);
		List<IWorkflowAssignment> assignments = new ArrayList<IWorkflowAssignment>();
		for (int row = 1; rows.moveTo(row); row++)
			assignments.add(new WorkflowAssignment((RowList) rows));
		return assignments.toArray(new IWorkflowAssignment[0]);
	}

	public IWorkflowAssignment getAssignmentID(String id) throws AssetException {
		IList row = query("SELECT * FROM WorkflowAssignment WHERE id=?", Long.valueOf(id));
		if (!row.hasData())
			throw new AssetException("No workflow assignment " + id);
		return new WorkflowAssignment((RowList) row);
	}

	public State getStateID(String id) throws AssetException {
		final String description = first(query("SELECT description FROM WorkflowState WHERE id=?", Long.valueOf(id)),
				"description");
		return new State() {
			public String getStateDescription() {
				return description;
			}
		};
	}

	/** An asset in a workflow is deadlocked when nobody holds an open assignment of it. */
	public boolean isObjectDeadlocked(IWorkflowableObject object) throws AssetException {
		WorkflowAsset a = (WorkflowAsset) object;
		return query("SELECT assetid FROM WorkflowObject WHERE assettype=? AND assetid=?", a.getAssetType(),
				a.getAssetID()).hasData()
				&& !query("SELECT id FROM WorkflowAssignment WHERE assettype=? AND assetid=? AND status IN " + OPEN,
						a.getAssetType(), a.getAssetID()).hasData();
	}

	/** The process of that id, or null. */
	public IWorkflowProcess getProcessID(String id) throws AssetException {
		final String initialStep = first(query("SELECT initialstep FROM WorkflowProcess WHERE id=?", Long.valueOf(id)),
				"initialstep");
		if (initialStep == null)
			return null;
		return new IWorkflowProcess() {
			public String getInitialStepID() {
				return initialStep;
			}

			public IWorkflowStep getStep(String stepId) {
				try {
					final String type = first(query("SELECT steptype FROM WorkflowStep WHERE id=?", Long.valueOf(stepId)),
							"steptype");
					return type == null ? null : new IWorkflowStep() {
						public int getStepType() {
							return Integer.parseInt(type);
						}
					};
				} catch (AssetException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/** Whether the process exists and is open to the site (a process naming no site is open to all). */
	public boolean canStartWorkflow(String site, String process) throws AssetException {
		IList row = query("SELECT sites FROM WorkflowProcess WHERE id=?", Long.valueOf(process));
		String sites = first(row, "sites");
		return row.hasData() && (sites == null || sites.isEmpty() || Arrays.asList(sites.split(",")).contains(site));
	}

	public IResultReason checkLegalFunction(String site, IWorkflowableObject object, String function, boolean assign)
			throws AssetException {
		WorkflowAsset a = (WorkflowAsset) object;
		String state = first(query("SELECT stateid FROM WorkflowObject WHERE assettype=? AND assetid=?", a.getAssetType(),
				a.getAssetID()), "stateid");
		if (state == null)
			return result(true, null);
		IList row = query("SELECT description, functions FROM WorkflowState WHERE id=?", Long.valueOf(state));
		String functions = first(row, "functions");
		if (functions == null || !Arrays.asList(functions.split(",")).contains(function))
			return result(false, "The function " + function + " is not allowed in the workflow state "
					+ first(row, "description"));
		if (assign && !query("SELECT id FROM WorkflowAssignment WHERE assettype=? AND assetid=? AND userid=? AND status IN "
				+ OPEN, a.getAssetType(), a.getAssetID(), ics.GetSSVar("currentUser")).hasData())
			return result(false, "The asset is not assigned to you in its workflow");
		return result(true, null);
	}

	/**
	 * Puts the asset in the state of the process's initial step and assigns it, with the comment
	 * and deadline, to the participants chosen (ask) and required, the logged-in user assigning.
	 */
	public void startObjectWorkflowProcess(String site, IWorkflowableObject object, String process, String comment,
			long initialDeadline, IParticipants ask, long deadline, IParticipants participants) throws AssetException {
		WorkflowAsset a = (WorkflowAsset) object;
		if (!canStartWorkflow(site, process))
			throw new AssetException("The workflow " + process + " cannot be started in site " + site);
		if (query("SELECT assetid FROM WorkflowObject WHERE assettype=? AND assetid=?", a.getAssetType(), a.getAssetID())
				.hasData())
			throw new AssetException("The asset " + a.getAssetType() + ":" + a.getAssetID() + " is already in a workflow");
		String state = first(query("SELECT s.tostate FROM WorkflowProcess p JOIN WorkflowStep s ON s.id=p.initialstep "
				+ "WHERE p.id=?", Long.valueOf(process)), "tostate");
		query("INSERT INTO WorkflowObject (assettype, assetid, pubid, processid, stateid) VALUES (?, ?, ?, ?, ?)",
				a.getAssetType(), a.getAssetID(), Long.valueOf(site), Long.valueOf(process), state);
		for (IParticipants p : new IParticipants[] { ask, participants }) {
			for (Map.Entry<String, List<String>> role : p == null ? new ArrayList<Map.Entry<String, List<String>>>()
					: ((Participants) p).byRole().entrySet()) {
				for (String user : role.getValue())
					query("INSERT INTO WorkflowAssignment (id, assettype, assetid, pubid, stateid, userid, role, assignerid, "
							+ "deadline, comment, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)", Long.valueOf(ics.genID(true)),
							a.getAssetType(), a.getAssetID(), Long.valueOf(site), state, user, role.getKey(),
							ics.GetSSVar("currentUser"), deadline > 0 ? deadline : initialDeadline, comment);
			}
		}
	}

	private IList query(String sql, Object... values) throws AssetException {
		IList rows = LocalICS.sql(ics, sql, values);
		if (rows == null && ics.GetErrno() == LocalICS.SQL_ERROR)
			throw new AssetException(ics.GetVar("errdetail1"));
		ics.ClearErrno();
		return rows;
	}

	private static String first(IList rows, String column) {
		List<String> values = LocalICS.column(rows, column);
		return values.isEmpty() ? null : values.get(0);
	}

	private static IResultReason result(final boolean legal, final String reason) {
		return new IResultReason() {
			public boolean getResult() {
				return legal;
			}

			public String getReason() {
				return reason;
			}
		};
	}
}
