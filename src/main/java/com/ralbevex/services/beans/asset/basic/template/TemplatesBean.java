/*
 * One page of templates and the count of all templates that matched.
 */
package com.ralbevex.services.beans.asset.basic.template;

import java.util.ArrayList;
import java.util.List;

import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

@Exported
public class TemplatesBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int count;
	private final List<TemplateBean> templates = new ArrayList<TemplateBean>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<TemplateBean> getTemplates() {
		return templates;
	}
}
