/*
 * Stand-in for the host content server's template manager (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

public interface ITemplateAssetManager extends IAssetManager {

	/**
	 * The templates (columns id, name, description, tname) for the asset type (typeless ones too),
	 * of the site and of the template type code.
	 */
	IList listUniqueNames(String type, String subtype, String site, String templateType, String unused, boolean all)
			throws AssetException;

	/** The page name of a template: site/type/template, or site/template when typeless. */
	String getPageName(String site, String type, String template) throws AssetException;
}
