/*
 * Stand-in for the host A/B test API's changed slot of one asset (the host is not here), kept as JSON in the
 * test asset.
 */
package com.ralbevex.abtest.beans;

import java.util.List;
import java.util.Map;

public class SingleSlot {

	private String parentType;
	private String parentId;
	private String slotName;
	private String templateName;
	private Map<String, List<String>> arguments;
	private boolean templateNameChanged;
	private boolean argumentsChanged;
	private String site;
	private String context;
	private String permissions;
	private String assetId;
	private String assetTypes;
	private String pageUrl;

	public String getParentType() {
		return parentType;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSlotName() {
		return slotName;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public Map<String, List<String>> getArguments() {
		return arguments;
	}

	public void setArguments(Map<String, List<String>> arguments) {
		this.arguments = arguments;
	}

	public boolean isTemplateNameChanged() {
		return templateNameChanged;
	}

	public void setTemplateNameChanged(boolean templateNameChanged) {
		this.templateNameChanged = templateNameChanged;
	}

	public boolean isArgumentsChanged() {
		return argumentsChanged;
	}

	public void setArgumentsChanged(boolean argumentsChanged) {
		this.argumentsChanged = argumentsChanged;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getAssetTypes() {
		return assetTypes;
	}

	public void setAssetTypes(String assetTypes) {
		this.assetTypes = assetTypes;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
}
