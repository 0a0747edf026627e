/*
 * A start menu item: id, name, description, item type, the asset type it creates or finds, its
 * default layout (template) and the workflow it starts.
 */
package com.ralbevex.services.beans.entity;

import com.ralbevex.services.beans.BaseBean;
import com.ralbevex.services.beans.asset.TypeBean;

import oracle.javatools.annotations.Exported;

@Exported
public class StartMenuBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	/** Start menu item type; the code is the item type the start menu keeps. */
	@Exported
	public enum Type {
		CONTENT_FORM("ContentForm"), SEARCH("Search");

		private final String code;

		private Type(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		/** The constant of that code, or null when no constant has it. */
		public static Type toEnum(String code) {
			for (Type t : values()) {
				if (t.code.equals(code))
					return t;
			}
			return null;
		}
	}

	private Long id;
	private String name;
	private String description;
	private Type type;
	private TypeBean assetType;
	private String defaultLayout;
	private WorkflowBean workflow;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public TypeBean getAssetType() {
		return assetType;
	}

	public void setAssetType(TypeBean assetType) {
		this.assetType = assetType;
	}

	public String getDefaultLayout() {
		return defaultLayout;
	}

	public void setDefaultLayout(String defaultLayout) {
		this.defaultLayout = defaultLayout;
	}

	public WorkflowBean getWorkflow() {
		return workflow;
	}

	public void setWorkflow(WorkflowBean workflow) {
		this.workflow = workflow;
	}
}
