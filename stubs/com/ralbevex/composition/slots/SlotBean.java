/*
 * Stand-in for the host composition API's slot as the in-context editor sends it (the host is not
 * here): asset ids are written "Type:id".
 */
package com.ralbevex.composition.slots;

import java.util.List;
import java.util.Map;

public class SlotBean {

	private String slotId;
	private String name;
	private String status;
	private String context;
	private String site;
	private String primaryAssetId;
	private String parentFieldName;
	private String templateName;
	private String assetId;
	private String assetTypes;
	private String permissions;
	private String pageUrl;
	private Map<String, List<String>> arguments;
	private boolean templateNameChanged;
	private boolean argumentsChanged;

	public String getSlotId() {
		return slotId;
	}

	public void setSlotId(String slotId) {
		this.slotId = slotId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getPrimaryAssetId() {
		return primaryAssetId;
	}

	public void setPrimaryAssetId(String primaryAssetId) {
		this.primaryAssetId = primaryAssetId;
	}

	public String getParentFieldName() {
		return parentFieldName;
	}

	public void setParentFieldName(String parentFieldName) {
		this.parentFieldName = parentFieldName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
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

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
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
}
