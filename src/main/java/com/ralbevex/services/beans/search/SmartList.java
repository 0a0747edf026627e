/*
 * A saved search (smart list): its id, name, owner, site, the roles it is shared with, its
 * criteria and the search page it was made on. Shared with at least one role it is public.
 */
package com.ralbevex.services.beans.search;

import java.util.ArrayList;
import java.util.List;

import com.ralbevex.services.beans.BaseBean;

import oracle.javatools.annotations.Exported;

@Exported
public class SmartList extends BaseBean {

	private static final long serialVersionUID = 1L;

	public enum Access {
		PUBLIC, PRIVATE
	}

	/** The search page a list was saved from, with the name the saved search keeps. */
	public enum SearchType {
		SIMPLE("simple"), ADVANCED("advanced");

		private final String description;

		private SearchType(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}

	private long id;
	private String name;
	private String userName;
	private Long siteId;
	private final List<String> roles = new ArrayList<String>();
	private SearchCriteria searchCriteria;
	private SearchType postPage;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public List<String> getRoles() {
		return roles;
	}

	public SearchCriteria getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(SearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	public SearchType getPostPage() {
		return postPage;
	}

	public void setPostPage(SearchType postPage) {
		this.postPage = postPage;
	}

	public Access access() {
		return roles.isEmpty() ? Access.PRIVATE : Access.PUBLIC;
	}
}
