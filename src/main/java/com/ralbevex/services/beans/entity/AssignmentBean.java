/*
 * Value holder for a workflow assignment: the asset it concerns, its workflow state, due date,
 * deadlock flag, assigner and comment. Each has a final getter and setter that store values as
 * given. Identity rests on the asset alone: equals and hashCode read only getAsset, so two
 * assignments of the same asset are equal whatever their state, dates or assigner. Both methods
 * need the asset set first.
 */
package com.ralbevex.services.beans.entity;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.BaseBean;

import java.util.Date;

import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

/**
 * {@linkplain AssignmentBean} represents assignments information.
 * 
 * @see com.ralbevex.services.beans.BaseBean
 */
@Exported
public class AssignmentBean extends BaseBean {

	private static final long serialVersionUID = -6704203446472762442L;
	private AssetId asset;
	private String workflowState;
	/**
	 * The Date reference is stored and returned as passed, so later changes to that object show
	 * through this bean.
	 */
	private Date dueDate;
	/**
	 * Boxed Boolean, so isDeadlocked returns null until setDeadlocked is called.
	 */
	private Boolean deadlocked;
	private UserBean assigner;
	private String comment;

	/**
	 * Gets the asset.
	 * 
	 * @return the asset
	 */
	public final AssetId getAsset() {
		return asset;
	}

	/**
	 * Sets the specified asset to this assignment out of the current persistent
	 * state.
	 * 
	 * @param asset
	 *            the asset to set
	 */
	public final void setAsset(AssetId asset) {
		this.asset = asset;
	}

	/**
	 * Gets the workflow state.
	 * 
	 * @return the workflowState
	 */
	public final String getWorkflowState() {
		return workflowState;
	}

	/**
	 * Sets the specified workflow state to this assignment out of the current
	 * persistent state.
	 * 
	 * @param workflowState
	 *            the workflowState to set
	 */
	public final void setWorkflowState(String workflowState) {
		this.workflowState = workflowState;
	}

	/**
	 * Gets the due date.
	 * 
	 * @return the dueDate
	 */
	public final Date getDueDate() {
		return dueDate;
	}

	/**
	 * Sets the specified date to be due to this assignment out of the current
	 * persistent state.
	 * 
	 * @param dueDate
	 *            the dueDate to set
	 */
	public final void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * Gets whether the assignment is deadlocked.
	 * 
	 * @return whether the assignment is deadlocked
	 */
	public final Boolean isDeadlocked() {
		return deadlocked;
	}

	/**
	 * Sets the specified boolean to check if this assignment is deadlocked out
	 * of the current persistent state.
	 * 
	 * @param deadlocked
	 */
	public final void setDeadlocked(Boolean deadlocked) {
		this.deadlocked = deadlocked;
	}

	/**
	 * Gets the assigner.
	 * 
	 * @return the assigner
	 */
	public final UserBean getAssigner() {
		return assigner;
	}

	/**
	 * Sets the specified assigner to this assignment out of the current
	 * persistent state.
	 * 
	 * @param assigner
	 *            the assigner to set
	 */
	public final void setAssigner(UserBean assigner) {
		this.assigner = assigner;
	}

	/**
	 * Gets the comment.
	 * 
	 * @return the comment
	 */
	public final String getComment() {
		return comment;
	}

	/**
	 * Sets the specified comment to this assignment out of the current
	 * persistent state.
	 * 
	 * @param comment
	 *            the comment to set
	 */
	public final void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	@Concealed
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing getClass rather than using instanceof means a subclass instance never equals
		// an AssignmentBean, which keeps equality symmetric.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AssignmentBean assignment = (AssignmentBean) o;
		// Delegates to AssetId.equals, so a null asset on this bean throws NullPointerException.
		return (getAsset().equals(assignment.getAsset()));
	}

	@Override
	@Concealed
	public int hashCode() {
		// The hash is built only from the asset's type string and numeric id, so it never changes
		// with state, due date or comment. A null asset or null type throws NullPointerException.
		int result = getAsset().getType().hashCode();
		// The type hash is multiplied by 29, and the id, XOR-ed with itself shifted right, is cast
		// to int, which keeps only its low 32 bits.
		result = 29 * result
				+ (int) (getAsset().getId() ^ (getAsset().getId() >>> 45));
		return result;
	}
}
