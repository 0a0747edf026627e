/*
 * Stand-in for the host composition API's slot asset (the host is not here): a row of the Slots
 * table; asset ids are kept as "Type:id", the arguments as JSON, the roles that may edit as a list
 * separated by ','.
 */
package com.ralbevex.composition.slots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.assetframework.complexasset.ComplexAsset;

public class Slot extends ComplexAsset {

	public Slot() {
		super("Slots");
	}

	public void setName(String name) {
		set("name", name);
	}

	public void setContext(String context) {
		set("context", context);
	}

	public void setSite(String site) {
		set("site", site);
	}

	public void setPrimaryAsset(AssetId asset) {
		set("primaryasset", asset == null ? null : asset.toString());
	}

	public void setTemplateName(String name) {
		set("templatename", name);
	}

	public void setAsset(AssetId asset) {
		set("asset", asset == null ? null : asset.toString());
	}

	public void setArguments(Map<String, List<String>> arguments) {
		try {
			set("arguments", new ObjectMapper().writeValueAsString(arguments));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setPageUrl(String url) {
		set("pageurl", url);
	}

	/** The roles allowed the function ("edit"); empty when any role is. */
	public List<String> getPermissions(String function) {
		Object roles = fields.get("edit".equals(function) ? "editroles" : function + "roles");
		return roles == null || roles.toString().isEmpty() ? new ArrayList<String>()
				: Arrays.asList(roles.toString().split(","));
	}

	Map<String, Object> fields() {
		return fields;
	}
}
