/*
 * One attribute edited in place: name, values and whether values sent empty may overwrite the
 * stored ones. Read from the in-context editing JSON.
 */
package com.ralbevex.services.ui.beans;

import com.ralbevex.services.beans.asset.AttributeBean;

public class InsiteAttributeData extends AttributeBean {

	private static final long serialVersionUID = 1L;

	public boolean canOverwritedata() {
		return canOverwriteData();
	}
}
