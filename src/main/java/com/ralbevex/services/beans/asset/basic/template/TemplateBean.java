/*
 * Template asset bean that checks the asset type in setId and setType against Template and throws
 * IllegalArgumentException for anything else. It also holds template metadata: a name, a page
 * name, a typeless flag, a thumbnail URL and a Type enum value. The enum maps each template type
 * to a one-letter code, and toEnum turns such a code back into its constant.
 */
package com.ralbevex.services.beans.asset.basic.template;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.asset.TypeBean;

/**
 * {@linkplain TemplateBean} is a class representing a
 * <code>Template</code> asset type.
 */
public final class TemplateBean extends AssetBean {
	private static final long serialVersionUID = 2321174468900981810L;
	private Type templateType;
	public static final String TEMPLATE = "Template";
	private String tname;
	private String pageName;
	private boolean typeless;
	private String thumbnailUrl;
	
	/**
	  * Used to define the template type
	  */
	public enum Type {

		/**
		 * Codes must stay distinct, because toEnum returns the first constant whose code matches.
		 */
		LAYOUT("l"),
		EXTERNALLY_CALLABLE("x"),
		PAGELET("b"),
		RAW_DATA("r");
		
		private String code;
		
		private Type(String code){
			setCode(code);
		}
		private void setCode(String code) {
			this.code = code;
		}
		public String getCode() {
			return code;
		}
		
		/**
		 * Linear scan over the constants. For example, toEnum("b") returns PAGELET, while an
		 * unknown code or null returns null rather than throwing.
		 */
		public static Type toEnum(String code){
			Type t = null;
			for (Type val : Type.values()){
				if(val.getCode().equals(code))
				{
					t =  val;
					break;
				}
			}
			return t;
		}
	};
	
	public TemplateBean() {
		TypeBean templateType = new TypeBean();
		templateType.setType(TEMPLATE);
		this.type = templateType;
	}

	@Override
	public void setId(AssetId id) {
		if (verifyTemplatetype(id.getType()))
			this.id = id;
	}

	@Override
	public void setType(TypeBean type) {
		if (verifyTemplatetype(type.getType())) {
			this.type = type;
		}

	}

	/**
	 * Null and any value other than Template throw, so true is the only normal return.
	 */
	private static boolean verifyTemplatetype(String type) {
		if (!TEMPLATE.equals(type))
			throw new IllegalArgumentException("Illegal asset type: " + type);
		return true;
	}
	
 
	public String getTname() {
		return tname;
	}

	public void setTname(String templateName) {
		this.tname = templateName;
	}
	
	public String getPageName() {
		return pageName;
	}
	public void setPageName(String pagename) {
		this.pageName = pagename;
	}
	
	/**
	  * @return the templateType
	  */
	public final Type getTemplateType() {
		return templateType;
	}

	/**
	  * @param templateType the templateType to set
	  */
	public final void setTemplateType(Type templateType) {
		this.templateType = templateType;
	}
	
	public void setTypeless(boolean typeless)
	{
		this.typeless = typeless;
	}
	
	/**
	 * Autoboxes the primitive field, so the result is never null and is false until setTypeless is
	 * called.
	 */
	public final Boolean isTypeless()
	{
		return this.typeless;
	}

	/**
	  * @return the thumbnailUrl
	  */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	  * @param thumbnailUrl the thumbnailUrl to set
	  */
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
