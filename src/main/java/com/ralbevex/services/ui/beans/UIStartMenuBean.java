/*
 * Flattens a StartMenuBean into the strings and numbers a start menu entry needs: name,
 * description, doctype, asset type with its flex flag and subtype, default layout and, when
 * present, workflow step data. Fields whose source is absent keep their defaults, so the long ids
 * stay 0 and the strings stay null. The no-argument constructor leaves every field at its default.
 */
package com.ralbevex.services.ui.beans;

import com.ralbevex.services.beans.entity.StartMenuBean;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class UIStartMenuBean {
	private String name;
	private String description = null;
	private String doctype;
	private String assettype;
	private String flex;
	private String subtype;
	private long startmenuid = 0;
	private String tname;
	private String steptype;
	private long stepid = 0;
	private long workflowid = 0;
	private boolean isMenuItemSeparator = false;

	public UIStartMenuBean() {

	}

	public UIStartMenuBean(StartMenuBean smb) {

		// A null StartMenuBean leaves all fields at their defaults.
		if (smb != null) {

			this
					.setName(org.apache.commons.lang3.StringUtils.defaultString(
							smb.getName(), null));
			// The id is turned into its string form and parsed back, so 1234 ends as 1234L, and
			// text that does not parse as a number gives 0.
			this
					.setStartmenuid(NumberUtils
							.toLong(StringUtils.defaultString(String
									.valueOf(smb.getId()), "0")));
			// A missing description falls back to the name.
			this
					.setDescription(org.apache.commons.lang3.StringUtils
							.defaultString(smb.getDescription(), smb.getName()));
			// Type code ContentForm maps to doctype form and every other code maps to web; with no
			// type, the doctype stays null.
			if (smb.getType() != null) {
				this.setDoctype(StringUtils.equals(smb.getType().getCode(),
						"ContentForm") ? "form" : "web");
			}
			this.setAssettype(smb.getAssetType().getType());
			// Flex is stored as the text true or false.
			this.setFlex(String.valueOf(smb.getAssetType().isFlex()));
			if (!(smb.getDefaultLayout() == null))
				this.setTname(smb.getDefaultLayout());
			this.setSubtype(org.apache.commons.lang3.StringUtils.defaultString(
					smb.getAssetType().getSubType(), ""));
			// Step type, step id and workflow id are filled only when a workflow is attached;
			// otherwise the ids remain 0 and the step type stays null.
			if (!(smb.getWorkflow() == null)) {
				this
						.setSteptype(org.apache.commons.lang3.StringUtils
								.defaultString(String.valueOf(smb.getWorkflow()
										.getAction()), ""));
				this.setStepid(NumberUtils.toLong(StringUtils.defaultString(
						String.valueOf(smb.getWorkflow().getStepId()))));
				this.setWorkflowid(NumberUtils.toLong(StringUtils
						.defaultString(String.valueOf(smb.getWorkflow()
								.getProcessId()))));
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDoctype() {
		return doctype;
	}

	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}

	public String getAssettype() {
		return assettype;
	}

	public void setAssettype(String assettype) {
		this.assettype = assettype;
	}

	public String getFlex() {
		return flex;
	}

	public void setFlex(String flex) {
		this.flex = flex;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public long getStartmenuid() {
		return startmenuid;
	}

	public void setStartmenuid(long startmenuid) {
		this.startmenuid = startmenuid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getSteptype() {
		return steptype;
	}

	public void setSteptype(String steptype) {
		this.steptype = steptype;
	}

	public long getStepid() {
		return stepid;
	}

	public void setStepid(long stepid) {
		this.stepid = stepid;
	}

	public long getWorkflowid() {
		return workflowid;
	}

	public void setWorkflowid(long workflowid) {
		this.workflowid = workflowid;
	}

	public boolean isMenuItemSeparator() {
		return isMenuItemSeparator;
	}

	public void setMenuItemSeparator(boolean isMenuItemSeparator) {
		this.isMenuItemSeparator = isMenuItemSeparator;
	}

}
